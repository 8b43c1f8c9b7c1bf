/*
 * An unchecked exception for encryption and decryption failures that carries a numeric code and a
 * user-facing message alongside the cause.
 */
package com.talrivex.http.security;

public class EncryptionAndSignException extends RuntimeException {

    public static final int DECRYPT_EXCEPTION_CODE = 2049;
    public static final int ENCRYPT_EXCEPTION_CODE = 2050;

    public static final String DECRYPT_EXCEPTION_MSG = "解密失败，请检查网络连接是否正常";
    public static final String ENCRYPT_EXCEPTION_MSG = "加密失败";


    private int errCode;
    private String EncryptionSignErrMsg;

    /**
     * Only the cause goes to super, so getMessage reflects the cause's toString; read the supplied
     * message through getEncryptionSignErrMsg.
     */
    public EncryptionAndSignException(int errCode, String message, Throwable cause) {
        super(cause);
        this.errCode = errCode;
        this.EncryptionSignErrMsg = message;
    }


    public int getErrCode() {
        return errCode;
    }

    public String getEncryptionSignErrMsg() {
        return EncryptionSignErrMsg;
    }
}
