/*
 * Checked exception carrying an error code and a description, with the message always formatted as
 * "[code] description". Constructors given only a code fill the description from
 * SignMessageCodeDec, so that code must be an enum constant name; the two-string constructors
 * accept any code and text.
 */
package cn.com.talvevo.mctk.exception;

import cn.com.talvevo.mctk.contant.SignMessageCodeDec;
import cn.com.talvevo.pnxclient.util.CommonUtil;

public class MCTKException extends Exception{
    private static final long serialVersionUID = -2297398861298075800L;

    private String errorCode;

	 private String errorDesc;

	   public MCTKException(String errorCode) {
	      super("["+errorCode+"] "+SignMessageCodeDec.getDec(errorCode));
	      this.errorCode = errorCode;
	      this.errorDesc = SignMessageCodeDec.getDec(errorCode);
	   }

	   /**
	    * Copies code and description from another instance and keeps it as the cause, so the
	    * copied description already went through its getErrorDesc fallback.
	    */
	   public MCTKException(MCTKException ex) {
	      super("["+ex.getErrorCode()+"] "+ex.getErrorDesc(),ex);
	      this.errorCode = ex.getErrorCode();
	      this.errorDesc = ex.getErrorDesc();
	   }

	   public MCTKException(String errorCode, Throwable e) {
	      super("["+errorCode+"] "+SignMessageCodeDec.getDec(errorCode),e);
	      this.errorCode = errorCode;
	      this.errorDesc = SignMessageCodeDec.getDec(errorCode);
	   }

	   public MCTKException(String errorCode, String errorDesc) {
	      super("["+errorCode+"] "+errorDesc);
	      this.errorCode = errorCode;
	      this.errorDesc = errorDesc;
	   }

	   public MCTKException(String errorCode, String errorDesc, Throwable e) {
	      super("["+errorCode+"] "+errorDesc,e);
	      this.errorCode = errorCode;
	      this.errorDesc = errorDesc;
	   }

	   public String getErrorCode() {
	      return errorCode;
	   }

	   public void setErrorCode(String errorCode) {
	      this.errorCode = errorCode;
	   }

	   public String getErrorDesc() {
	      // The nested ifs mean: when the stored description is empty and a code exists, look it
	      // up afresh; in every other case return the stored description, even if it is empty.
	      if(CommonUtil.isEmpty(errorDesc))
	      if(!CommonUtil.isEmpty(errorCode))
	         return SignMessageCodeDec.getDec(errorCode);
	      return errorDesc;
	   }

	   public void setErrorDesc(String errorDesc) {
	      this.errorDesc = errorDesc;
	   }
}
