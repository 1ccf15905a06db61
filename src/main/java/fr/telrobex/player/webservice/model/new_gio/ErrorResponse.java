package fr.telrobex.player.webservice.model.new_gio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The body of a 4xx answer from the gateway, e.g. {"code": 2002, "message": "...", "id": "..."}.
 */
public class ErrorResponse {
    @SerializedName("code")
    @Expose
    private Integer code;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("id")
    @Expose
    private String id;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }
}
