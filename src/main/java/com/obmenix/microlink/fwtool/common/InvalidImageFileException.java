package com.obmenix.microlink.fwtool.common;

public class InvalidImageFileException extends RuntimeException {
    
    /**
     * This exception will be thrown when an error occurs while loading
     * image files
     */
    private static final long serialVersionUID = 1L;
    private int reasonforexception = 0;
    public InvalidImageFileException (String Message){
        
        super (Message);
        
    }
    
    public InvalidImageFileException (String Message,int reason){
        
        super (Message);
        this.reasonforexception = reason;
        
    }

    public int getReasonforexception() {
        return reasonforexception;
    }
    
    
}
