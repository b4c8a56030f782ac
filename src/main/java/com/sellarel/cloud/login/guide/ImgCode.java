package com.sellarel.cloud.login.guide;

import java.io.Serializable;

/**
 * An image captcha: where its picture is, and the key the typed answer is checked under.
 */
public class ImgCode implements Serializable {

    public String imageUrl;
    public String key;
}
