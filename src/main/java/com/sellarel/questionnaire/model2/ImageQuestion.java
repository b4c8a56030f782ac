/*
 * Reads how many images may be uploaded from a validator such as "image:N", falling back to 100
 * when it has no colon. The count is cached in imageCount, where -1 marks it unparsed; because any
 * value below 1 triggers parsing, setImageCount(0) is replaced by the parsed count on the next
 * getImageCount call.
 */
package com.sellarel.questionnaire.model2;

import com.google.gson.Gson;
import com.sellarel.questionnaire.model.QuestionItem;

public class ImageQuestion extends BaseQuestion {
    private transient int imageCount = -1;

    public ImageQuestion(QuestionItem item) {
        super(item);
    }

    public static ImageQuestion createTemplate() {
        String data = "{\"profileid\":\"template_25\",\"name\":\"请任意上传N张图片\",\"title\":null,\"validator\":\"image:6\",\"cond\":null,\"rule\":null,\"unit\":null,\"showon\":null,\"private\":\"Y\",\"style\":0,\"required\":\"Y\",\"placeholder\":null,\"value\":\"\",\"isExpired\":\"Y\"}";
        Gson gson = new Gson();
        return gson.fromJson(data, ImageQuestion.class);
    }

    public int getImageCount() {
        if (imageCount < 1) {
            imageCount = parseImageCount(validator);
        }
        return imageCount;
    }

    public void setImageCount(int count) {
        imageCount = count;
    }

    /**
     * image:6 或 image
     *
     * @return 图片数量，未指定时为 100
     */
    private int parseImageCount(String validator) {
        if (validator.contains(":")) {
            String pos = validator.substring(validator.indexOf(":") + 1);
            // Everything after the first colon must be an integer, so "image:6" gives 6 while
            // "image:" throws NumberFormatException.
            return Integer.valueOf(pos);
        }
        return 100;
    }
}
