/*
 * Holds the IMAP host, port, login and password that VVMClient.connect passes to Store.connect. It
 * also holds a VVMStatus that decides whether those credentials must be complete.
 */
package com.ei.vvm.client;

import android.text.TextUtils;

import java.io.Serializable;

public class VVMConfig implements Serializable {
    private static final long serialVersionUID = 168429708790981953L;

    private String serverHost;
    private int serverPort;
    private String login;
    private String password;
    private VVMStatus status;

    public VVMConfig(VVMStatus status) {
        this.status = status;
    }

    public VVMConfig(String login, String password, String serverHost, int serverPort, VVMStatus status) {
        this.login = login;
        this.password = password;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.status = status;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getServerHost() {
        return serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }

    public VVMStatus getStatus() {
        return status;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setStatus(VVMStatus status) {
        this.status = status;
    }

    /**
     * Since && binds tighter than ||, a status other than Ready or New is always valid. Ready or
     * New needs a non-empty login, password and host and a port from 1 to 65535, so Ready with
     * port 0 is invalid.
     */
    public boolean isValid() {
        return status != VVMStatus.Ready
                && status != VVMStatus.New
                || !TextUtils.isEmpty(login)
                && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(serverHost)
                && serverPort > 0
                && serverPort <= 65535;
    }

    /**
     * Narrower than isValid: only Ready or New qualify, and for them isValid has already required
     * complete credentials.
     */
    public boolean isUsable() {
        return (isValid() && (status == VVMStatus.Ready || status == VVMStatus.New));
    }
}
