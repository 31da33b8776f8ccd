/*
 * Computes a 16-bit CRC one byte at a time. updateCRC folds a byte into a running 16-bit value
 * using the precomputed 256-entry crctab. calctable derives a single table-style entry bit by bit
 * from a byte, a generator and a starting accumulator. The table is shared static state, filled
 * once when the class is initialized, so it is ready before either method runs, and neither method
 * changes it. A caller feeds each returned value back as the next crc argument and reads the last
 * one as the checksum.
 */
package com.obmenix.microlink.fwtool.xmodem;

public class CRCCalc {

    /**
     * Indexed by the running CRC's high byte XOR the input byte, so only indices 0 to 255 are
     * read. Entry 0 is never assigned below and keeps Java's default 0, so a zero index adds
     * nothing.
     */
    static int[] crctab = new int[256];
    static {
	crctab[1] = 0x1021;
	crctab[2] = 0x2042;
	crctab[3] = 0x3063;
	crctab[4] = 0x4084;
	crctab[5] = 0x50a5;
	crctab[6] = 0x60c6;
	crctab[7] = 0x70e7;
	crctab[8] = 0x8108;
	crctab[9] = 0x9129;
	crctab[10] = 0xa14a;
	crctab[11] = 0xb16b;
	crctab[12] = 0xc18c;
	crctab[13] = 0xd1ad;
	crctab[14] = 0xe1ce;
	crctab[15] = 0xf1ef;

	crctab[16] = 0x1231;
	crctab[17] = 0x0210;
	crctab[18] = 0x3273;
	crctab[19] = 0x2252;
	crctab[20] = 0x52b5;
	crctab[21] = 0x4294;
	crctab[22] = 0x72f7;
	crctab[23] = 0x62d6;
	crctab[24] = 0x9339;
	crctab[25] = 0x8318;
	crctab[26] = 0xb37b;
	crctab[27] = 0xa35a;
	crctab[28] = 0xd3bd;
	crctab[29] = 0xc39c;
	crctab[30] = 0xf3ff;
	crctab[31] = 0xe3de;

	crctab[32] = 0x2462;
	crctab[33] = 0x3443;
	crctab[34] = 0x0420;
	crctab[35] = 0x1401;
	crctab[36] = 0x64e6;
	crctab[37] = 0x74c7;
	crctab[38] = 0x44a4;
	crctab[39] = 0x5485;
	crctab[40] = 0xa56a;
	crctab[41] = 0xb54b;
	crctab[42] = 0x8528;
	crctab[43] = 0x9509;
	crctab[44] = 0xe5ee;
	crctab[45] = 0xf5cf;
	crctab[46] = 0xc5ac;
	crctab[47] = 0xd58d;

	crctab[48] = 0x3653;
	crctab[49] = 0x2672;
	crctab[50] = 0x1611;
	crctab[51] = 0x0630;
	crctab[52] = 0x76d7;
	crctab[53] = 0x66f6;
	crctab[54] = 0x5695;
	crctab[55] = 0x46b4;
	crctab[56] = 0xb75b;
	crctab[57] = 0xa77a;
	crctab[58] = 0x9719;
	crctab[59] = 0x8738;
	crctab[60] = 0xf7df;
	crctab[61] = 0xe7fe;
	crctab[62] = 0xd79d;
	crctab[63] = 0xc7bc;

	crctab[64] = 0x48c4;
	crctab[65] = 0x58e5;
	crctab[66] = 0x6886;
	crctab[67] = 0x78a7;
	crctab[68] = 0x0840;
	crctab[69] = 0x1861;
	crctab[70] = 0x2802;
	crctab[71] = 0x3823;
	crctab[72] = 0xc9cc;
	crctab[73] = 0xd9ed;
	crctab[74] = 0xe98e;
	crctab[75] = 0xf9af;
	crctab[76] = 0x8948;
	crctab[77] = 0x9969;
	crctab[78] = 0xa90a;
	crctab[79] = 0xb92b;
	crctab[80] = 0x5af5;
	crctab[81] = 0x4ad4;
	crctab[82] = 0x7ab7;
	crctab[83] = 0x6a96;
	crctab[84] = 0x1a71;
	crctab[85] = 0x0a50;
	crctab[86] = 0x3a33;
	crctab[87] = 0x2a12;
	crctab[88] = 0xdbfd;
	crctab[89] = 0xcbdc;
	crctab[90] = 0xfbbf;
	crctab[91] = 0xeb9e;
	crctab[92] = 0x9b79;
	crctab[93] = 0x8b58;
	crctab[94] = 0xbb3b;
	crctab[95] = 0xab1a;

	crctab[96] = 0x6ca6;
	crctab[97] = 0x7c87;
	crctab[98] = 0x4ce4;
	crctab[99] = 0x5cc5;
	crctab[100] = 0x2c22;
	crctab[101] = 0x3c03;
	crctab[102] = 0x0c60;
	crctab[103] = 0x1c41;
	crctab[104] = 0xedae;
	crctab[105] = 0xfd8f;
	crctab[106] = 0xcdec;
	crctab[107] = 0xddcd;
	crctab[108] = 0xad2a;
	crctab[109] = 0xbd0b;
	crctab[110] = 0x8d68;
	crctab[111] = 0x9d49;

	crctab[112] = 0x7e97;
	crctab[113] = 0x6eb6;
	crctab[114] = 0x5ed5;
	crctab[115] = 0x4ef4;
	crctab[116] = 0x3e13;
	crctab[117] = 0x2e32;
	crctab[118] = 0x1e51;
	crctab[119] = 0x0e70;
	crctab[120] = 0xff9f;
	crctab[121] = 0xefbe;
	crctab[122] = 0xdfdd;
	crctab[123] = 0xcffc;
	crctab[124] = 0xbf1b;
	crctab[125] = 0xaf3a;
	crctab[126] = 0x9f59;
	crctab[127] = 0x8f78;

	crctab[128] = 0x9188;
	crctab[129] = 0x81a9;
	crctab[130] = 0xb1ca;
	crctab[131] = 0xa1eb;
	crctab[132] = 0xd10c;
	crctab[133] = 0xc12d;
	crctab[134] = 0xf14e;
	crctab[135] = 0xe16f;
	crctab[136] = 0x1080;
	crctab[137] = 0x00a1;
	crctab[138] = 0x30c2;
	crctab[139] = 0x20e3;
	crctab[140] = 0x5004;
	crctab[141] = 0x4025;
	crctab[142] = 0x7046;
	crctab[143] = 0x6067;

	crctab[144] = 0x83b9;
	crctab[145] = 0x9398;
	crctab[146] = 0xa3fb;
	crctab[147] = 0xb3da;
	crctab[148] = 0xc33d;
	crctab[149] = 0xd31c;
	crctab[150] = 0xe37f;
	crctab[151] = 0xf35e;
	crctab[152] = 0x02b1;
	crctab[153] = 0x1290;
	crctab[154] = 0x22f3;
	crctab[155] = 0x32d2;
	crctab[156] = 0x4235;
	crctab[157] = 0x5214;
	crctab[158] = 0x6277;
	crctab[159] = 0x7256;

	crctab[160] = 0xb5ea;
	crctab[161] = 0xa5cb;
	crctab[162] = 0x95a8;
	crctab[163] = 0x8589;
	crctab[164] = 0xf56e;
	crctab[165] = 0xe54f;
	crctab[166] = 0xd52c;
	crctab[167] = 0xc50d;
	crctab[168] = 0x34e2;
	crctab[169] = 0x24c3;
	crctab[170] = 0x14a0;
	crctab[171] = 0x0481;
	crctab[172] = 0x7466;
	crctab[173] = 0x6447;
	crctab[174] = 0x5424;
	crctab[175] = 0x4405;

	crctab[176] = 0xa7db;
	crctab[177] = 0xb7fa;
	crctab[178] = 0x8799;
	crctab[179] = 0x97b8;
	crctab[180] = 0xe75f;
	crctab[181] = 0xf77e;
	crctab[182] = 0xc71d;
	crctab[183] = 0xd73c;
	crctab[184] = 0x26d3;
	crctab[185] = 0x36f2;
	crctab[186] = 0x0691;
	crctab[187] = 0x16b0;
	crctab[188] = 0x6657;
	crctab[189] = 0x7676;
	crctab[190] = 0x4615;
	crctab[191] = 0x5634;

	crctab[192] = 0xd94c;
	crctab[193] = 0xc96d;
	crctab[194] = 0xf90e;
	crctab[195] = 0xe92f;
	crctab[196] = 0x99c8;
	crctab[197] = 0x89e9;
	crctab[198] = 0xb98a;
	crctab[199] = 0xa9ab;
	crctab[200] = 0x5844;
	crctab[201] = 0x4865;
	crctab[202] = 0x7806;
	crctab[203] = 0x6827;
	crctab[204] = 0x18c0;
	crctab[205] = 0x08e1;
	crctab[206] = 0x3882;
	crctab[207] = 0x28a3;

	crctab[208] = 0xcb7d;
	crctab[209] = 0xdb5c;
	crctab[210] = 0xeb3f;
	crctab[211] = 0xfb1e;
	crctab[212] = 0x8bf9;
	crctab[213] = 0x9bd8;
	crctab[214] = 0xabbb;
	crctab[215] = 0xbb9a;
	crctab[216] = 0x4a75;
	crctab[217] = 0x5a54;
	crctab[218] = 0x6a37;
	crctab[219] = 0x7a16;
	crctab[220] = 0x0af1;
	crctab[221] = 0x1ad0;
	crctab[222] = 0x2ab3;
	crctab[223] = 0x3a92;

	crctab[224] = 0xfd2e;
	crctab[225] = 0xed0f;
	crctab[226] = 0xdd6c;
	crctab[227] = 0xcd4d;
	crctab[228] = 0xbdaa;
	crctab[229] = 0xad8b;
	crctab[230] = 0x9de8;
	crctab[231] = 0x8dc9;
	crctab[232] = 0x7c26;
	crctab[233] = 0x6c07;
	crctab[234] = 0x5c64;
	crctab[235] = 0x4c45;
	crctab[236] = 0x3ca2;
	crctab[237] = 0x2c83;
	crctab[238] = 0x1ce0;
	crctab[239] = 0x0cc1;

	crctab[240] = 0xef1f;
	crctab[241] = 0xff3e;
	crctab[242] = 0xcf5d;
	crctab[243] = 0xdf7c;
	crctab[244] = 0xaf9b;
	crctab[245] = 0xbfba;
	crctab[246] = 0x8fd9;
	crctab[247] = 0x9ff8;
	crctab[248] = 0x6e17;
	crctab[249] = 0x7e36;
	crctab[250] = 0x4e55;
	crctab[251] = 0x5e74;
	crctab[252] = 0x2e93;
	crctab[253] = 0x3eb2;
	crctab[254] = 0x0ed1;
	crctab[255] = 0x1ef0;
    }

    /**
     * Returns the CRC after appending one byte: the old low byte moves up to the high byte, and
     * the table entry chosen by the old high byte XOR the input byte is XORed in. Example: crc
     * 0x1234 and cp 0x56 give shifted 0x3400 and index 0x12^0x56 = 0x44 (68); crctab[68] is
     * 0x0840, so the result is 0x3C40.
     */
    public static int updateCRC(int cp, int crc) {
	int crc33;
	// Masking keeps a sign-extended Java byte in range, so a byte of -1 becomes 255 rather than a
	// negative index.
	cp = cp & 0xff;
	// Bits above 16 in the incoming crc are ignored, so the result is always 0 to 0xffff.
	int crc22 = crc & 0xffff;
	crc33 = ((crc22 << 8) & 0xffff);
	// After the 16-bit mask this is at most 0xff, so the XOR with cp stays within the table
	// bounds.
	crc22 = ((crc22 >> 8) & 0xffff);
	crc22 = ((crc22 ^ cp) & 0xffff);
	crc22 = (crctab[crc22] & 0xffff);
	crc22 = ((crc33 ^ crc22) & 0xffff);
	crc = crc22;
	return (crc);
    }

    /**
     * Builds one table-style value bitwise. The byte is placed in the high eight bits; then, for
     * each of eight rounds, accum shifts left and is XORed with genpoly when the top bits of data
     * and accum differ. Example: calctable(1, g, 0) keeps accum at 0 for seven rounds while the
     * set bit climbs from 0x0100 to 0x8000, then returns g & 0xffff.
     */
    public static int calctable(int data, int genpoly, int accum) {
	// Only the low byte of data survives; the 16-bit mask shifts out any higher bits.
	data = ((data << 8) & 0xffff);
	for (int j = 0; j < 8; j++) {
	    if (((data ^ accum) & 0x8000) != 0) {
		// The mask drops the bit shifted past bit 15, keeping accum a 16-bit value.
		accum = ((accum << 1) ^ genpoly) & 0xffff;
	    } else {
		accum = ((accum << 1) & 0xffff);
	    }
	    data = ((data << 1) & 0xffff);
	}
	return (accum);
    }

}
