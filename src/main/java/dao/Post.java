package dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The stats server's answer to a posted milestone.
 */
public class Post {

    @SerializedName("action")
    @Expose
    private String action;

    /**
     * @return The action
     */
    public String getAction() {
        return action;
    }

}
