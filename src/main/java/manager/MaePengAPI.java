/*
 * Declares the Retrofit endpoints, built by MaePengHTTPManager, for posting statistics.
 */
package manager;

import dao.Post;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MaePengAPI {

    /**
     * Because fullUrl is encoded, its slashes stay path separators; ptk is appended directly, so
     * the value needs a trailing slash to keep ptk a separate segment.
     */
    @Headers("Content-Type: application/json")
    @POST("{fullUrl}ptk")
    Call<Post> postStatMaePeng(@Path(value = "fullUrl", encoded = true) String fullUrl, @HeaderMap Map<String, String> headers, @Body Map<String, String> body);

    /**
     * Same endpoint and fields as ContentAPI.getContent, but typed as String: the body's text.
     */
    @FormUrlEncoded
    @POST("players/content")
    Call<String> postStat(@Field("entry_id") String entry_id, @Field("site") String site);
}
