/*
 * Fetches one content entry asynchronously through the shared Retrofit instance and passes the
 * outcome, unchanged, to the registered listener. Callers set the listener first, then call
 * loadData; Retrofit's callback forwards either the response or the error. The pending call is
 * kept in a field so cancel can stop it, and each loadData replaces that reference. The status
 * string is only stored and returned.
 */
package interactor;

import dao.VideoEntry;

import manager.MaePengHTTPManager;

import network.ContentAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.Logger;

public class ContentInteractor {

    private static final String TAG = ContentInteractor.class.getName();

    private ContentListener contentlistener;

    private String status;
    public void SetStatus(String status) {
        this.status = status;
    }
    public String GetStatus() {
        return status;
    }

    public interface ContentListener{
        void onSuccessContent(Call<VideoEntry> call, Response<VideoEntry> response);
        void onFailureContent(Call<VideoEntry> call, Throwable t);
    }

    public void setListener(ContentListener contentlistener) {
        this.contentlistener = contentlistener;
    }


    Call<VideoEntry> call;

    public void loadData(String entry_id, String site) {
        ContentAPI service = MaePengHTTPManager.getInstance().getRetrofit().create(ContentAPI.class);

        call = service.getContent(entry_id, site);
        call.enqueue(new Callback<VideoEntry>() {
            @Override
            public void onResponse(Call<VideoEntry> call, Response<VideoEntry> response) {
                String sentUrl = call.request().url().toString();
                Logger.i(TAG, "getContent request url :" + sentUrl);
                // Retrofit calls onResponse for any HTTP reply, so error status codes also arrive
                // at onSuccessContent.
                contentlistener.onSuccessContent(call, response);
            }

            @Override
            public void onFailure(Call<VideoEntry> call, Throwable t) {
                contentlistener.onFailureContent(call, t);
            }
        });
    }

    public void cancel() {
        call.cancel();
        Logger.d(TAG, "cancel");
    }
}
