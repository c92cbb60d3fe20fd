package air.cn.daydaycook.mobile.weixin_community;

import java.io.Serializable;

/**
 * What WXEntryActivity needs for a WeChat sign-in: nothing (isEmpty), or the username and MD5
 * password of the account to bind the WeChat user to.
 */
public class LoginInformation implements Serializable {

    public boolean isEmpty;
    private final String username;
    private final String password;

    public LoginInformation() {
        this.isEmpty = true;
        this.username = "";
        this.password = "";
    }

    public LoginInformation(String username, String md5Password) {
        this.isEmpty = false;
        this.username = username;
        this.password = md5Password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
