/*
 * Declares the form-encoded content request that ContentInteractor sends, with its reply converted
 * to VideoEntry.
 */
package network;

import dao.VideoEntry;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ContentAPI {

    @FormUrlEncoded
    @POST("players/content")
    Call<VideoEntry> getContent(@Field("entry_id") String entry_id, @Field("site") String site);
}
