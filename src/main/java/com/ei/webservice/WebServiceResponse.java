/*
 * Keeps two code and message pairs and picks between them, with the values set through the setters
 * winning over code_retour and msg_retour.
 */
package com.ei.webservice;

public abstract class WebServiceResponse implements WebServiceResponseInterface {

    public int getReturnCode() {
        // Null and -1 both mean unset: returnCode 3 gives 3, while returnCode -1 with code_retour
        // 0 gives 0.
        return (this.returnCode != null && this.returnCode != -1) ? this.returnCode : code_retour;
    }

    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    public String getMessage() {
        // An empty or null message falls back to msg_retour.
        return (!"".equals(message) && message != null) ? message : msg_retour;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private Integer returnCode = -1, code_retour = -1;
    private String message = "", msg_retour = "";
    public int getCode_retour() {
        return code_retour;
    }

    public void setCode_retour(int code_retour) {
        this.code_retour = code_retour;
    }

    public String getMsg_retour() {
        return msg_retour;
    }

    public void setMsg_retour(String msg_retour) {
        this.msg_retour = msg_retour;
    }
}
