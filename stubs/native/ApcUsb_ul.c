/*
 * Stand-in for the maker's USB library "ApcUsb_ul", the JNI library that
 * common.ApcUsb and common.UsbUps load. It touches no USB hardware: each
 * native method is handed on to the static method of the same name of the
 * Java class standin.UsbStandIn (stubs/java/standin/UsbStandIn.java), which
 * plays one simulated USB UPS chosen by -Dstandin.usb.profile=<file>.
 * Without a profile no device is enumerated.
 * Built by the build (pom.xml) with gcc into ${buildDir}/native/libApcUsb_ul.so.
 */
#include <jni.h>

#define STANDIN "standin/UsbStandIn"

static jclass theStandIn;

/* The stand-in class and one of its static methods (NULL with an exception pending). */
static jmethodID method(JNIEnv *env, const char *aName, const char *aSignature)
{
    if (theStandIn == NULL)
    {
        jclass cls = (*env)->FindClass(env, STANDIN);
        if (cls == NULL)
        {
            return NULL;
        }
        theStandIn = (jclass) (*env)->NewGlobalRef(env, cls);
        (*env)->DeleteLocalRef(env, cls);
    }
    return (*env)->GetStaticMethodID(env, theStandIn, aName, aSignature);
}

#define FORWARD(kind, fail, name, sig, ...) \
    jmethodID m = method(env, name, sig); \
    return m == NULL ? fail : (*env)->CallStatic##kind##Method(env, theStandIn, m, __VA_ARGS__)

#define APCUSB(name) Java_com_obmenix_microlink_fwtool_common_ApcUsb_##name
#define USBUPS(name) Java_com_obmenix_microlink_fwtool_common_UsbUps_##name

/* ---- common.ApcUsb ---- */

/* Calls back addPowerDevice(path, serial) for each device the stand-in has attached. */
JNIEXPORT jint JNICALL APCUSB(enumPowerDevicesNative)(JNIEnv *env, jobject self)
{
    jmethodID devices = method(env, "devices", "()[Ljava/lang/String;");
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID add = (*env)->GetMethodID(env, cls, "addPowerDevice", "(Ljava/lang/String;Ljava/lang/String;)V");
    jobjectArray list;
    jint count = 0;

    if (devices == NULL || add == NULL)
    {
        return 0;
    }
    list = (jobjectArray) (*env)->CallStaticObjectMethod(env, theStandIn, devices);
    if (list == NULL)
    {
        return 0;
    }
    for (; 2 * count + 1 < (*env)->GetArrayLength(env, list); count++)
    {
        jobject path = (*env)->GetObjectArrayElement(env, list, 2 * count);
        jobject serial = (*env)->GetObjectArrayElement(env, list, 2 * count + 1);
        (*env)->CallVoidMethod(env, self, add, path, serial);
        (*env)->DeleteLocalRef(env, path);
        (*env)->DeleteLocalRef(env, serial);
        if ((*env)->ExceptionCheck(env))
        {
            break;
        }
    }
    return count;
}

JNIEXPORT jint JNICALL APCUSB(installNative)(JNIEnv *env, jobject self, jstring anInfFileName)
{
    FORWARD(Int, 0, "install", "(Ljava/lang/String;)I", anInfFileName);
}

JNIEXPORT jint JNICALL APCUSB(uninstallNative)(JNIEnv *env, jobject self, jstring anInfFileName)
{
    FORWARD(Int, 0, "uninstall", "(Ljava/lang/String;)I", anInfFileName);
}

/* ---- common.UsbUps ---- */

JNIEXPORT jlong JNICALL USBUPS(create)(JNIEnv *env, jobject self, jstring aPath, jstring aSerial)
{
    FORWARD(Long, 0, "create", "(Ljava/lang/String;Ljava/lang/String;)J", aPath, aSerial);
}

JNIEXPORT void JNICALL USBUPS(destroy)(JNIEnv *env, jobject self, jlong aHandle)
{
    jmethodID m = method(env, "destroy", "(J)V");
    if (m != NULL)
    {
        (*env)->CallStaticVoidMethod(env, theStandIn, m, aHandle);
    }
}

JNIEXPORT jboolean JNICALL USBUPS(openPowerDevice)(JNIEnv *env, jobject self, jlong aHandle)
{
    FORWARD(Boolean, JNI_FALSE, "openPowerDevice", "(J)Z", aHandle);
}

JNIEXPORT jboolean JNICALL USBUPS(closePowerDevice)(JNIEnv *env, jobject self, jlong aHandle)
{
    FORWARD(Boolean, JNI_FALSE, "closePowerDevice", "(J)Z", aHandle);
}

JNIEXPORT jboolean JNICALL USBUPS(isPowerDeviceOpen)(JNIEnv *env, jobject self, jlong aHandle)
{
    FORWARD(Boolean, JNI_FALSE, "isPowerDeviceOpen", "(J)Z", aHandle);
}

JNIEXPORT jboolean JNICALL USBUPS(isPowerDeviceConnected)(JNIEnv *env, jobject self, jlong aHandle)
{
    FORWARD(Boolean, JNI_FALSE, "isPowerDeviceConnected", "(J)Z", aHandle);
}

JNIEXPORT jobject JNICALL USBUPS(get)(JNIEnv *env, jobject self, jlong aHandle, jstring aPath, jint aType)
{
    FORWARD(Object, NULL, "get", "(JLjava/lang/String;I)Ljava/lang/Object;", aHandle, aPath, aType);
}

JNIEXPORT jboolean JNICALL USBUPS(set)(JNIEnv *env, jobject self, jlong aHandle, jstring aPath, jstring aData, jint aType)
{
    FORWARD(Boolean, JNI_FALSE, "set", "(JLjava/lang/String;Ljava/lang/String;I)Z", aHandle, aPath, aData, aType);
}

JNIEXPORT jobject JNICALL USBUPS(getRange)(JNIEnv *env, jobject self, jlong aHandle, jstring aPath, jint anEndPoint)
{
    FORWARD(Object, NULL, "getRange", "(JLjava/lang/String;I)Ljava/lang/Object;", aHandle, aPath, anEndPoint);
}

JNIEXPORT jboolean JNICALL USBUPS(isUsageSupported)(JNIEnv *env, jobject self, jlong aHandle, jstring aPath)
{
    FORWARD(Boolean, JNI_FALSE, "isUsageSupported", "(JLjava/lang/String;)Z", aHandle, aPath);
}

JNIEXPORT jboolean JNICALL USBUPS(writeMultiByteMessage)(JNIEnv *env, jobject self, jlong aHandle, jbyteArray aMessage)
{
    FORWARD(Boolean, JNI_FALSE, "writeMultiByteMessage", "(J[B)Z", aHandle, aMessage);
}

JNIEXPORT jboolean JNICALL USBUPS(writeSingleByteCommand)(JNIEnv *env, jobject self, jlong aHandle, jbyte aCommand)
{
    FORWARD(Boolean, JNI_FALSE, "writeSingleByteCommand", "(JB)Z", aHandle, aCommand);
}

JNIEXPORT jobject JNICALL USBUPS(readMicrolinkRow)(JNIEnv *env, jobject self, jlong aHandle)
{
    FORWARD(Object, NULL, "readMicrolinkRow", "(J)Ljava/nio/ByteBuffer;", aHandle);
}

JNIEXPORT jint JNICALL USBUPS(getProductID)(JNIEnv *env, jobject self, jlong aHandle)
{
    FORWARD(Int, 0, "getProductID", "(J)I", aHandle);
}

JNIEXPORT jstring JNICALL USBUPS(getModelString)(JNIEnv *env, jobject self, jlong aHandle)
{
    FORWARD(Object, NULL, "getModelString", "(J)Ljava/lang/String;", aHandle);
}

JNIEXPORT jobject JNICALL USBUPS(readUsbPacket)(JNIEnv *env, jobject self, jlong aHandle)
{
    FORWARD(Object, NULL, "readUsbPacket", "(J)Ljava/nio/ByteBuffer;", aHandle);
}

JNIEXPORT jboolean JNICALL USBUPS(writeXmodemPacket)(JNIEnv *env, jobject self, jlong aHandle, jbyteArray aMessage, jint aPacketNumber)
{
    FORWARD(Boolean, JNI_FALSE, "writeXmodemPacket", "(J[BI)Z", aHandle, aMessage, aPacketNumber);
}
