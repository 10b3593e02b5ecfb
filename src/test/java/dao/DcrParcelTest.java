/*
 * Checks that Dcr and VideoEntry survive an Android Parcel round trip under Robolectric. Each test
 * builds an object, writes it with writeToParcel, rewinds the parcel, rebuilds the object through
 * the class's CREATOR and compares fields. The first test sets every Metadata field inside a Dcr.
 * The second builds a VideoEntry from JSON with Gson and checks its nested videos, drm and dcr.
 */
package dao;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DcrParcelTest {

    @Test
    public void metadataInsideDcrSurvivesParcelRoundTrip() {
        // Each field gets a distinct non-default value, so a field written and read in a different
        // order would show up as a mismatch.
        Metadata m = new Metadata();
        m.setType("content");
        m.setAssetid(123L);
        m.setIsfullepisode("y");
        m.setProgram("FA Cup");
        m.setTitle("Final");
        m.setLength(5400L);
        m.setMediaURL("http://media/1");
        m.setSegB("b");
        m.setSegC("c");
        m.setCrossId2("x2");
        m.setAirdate("20261217");
        m.setAdloadtype(2L);
        m.setHasAds(1L);
        m.setVcid("v1");
        m.setSite("ch7");
        Dcr dcr = new Dcr();
        dcr.setMetadata(m);
        dcr.setCustomFields("{k=v}");

        Parcel p = Parcel.obtain();
        dcr.writeToParcel(p, 0);
        // writeToParcel leaves the position at the end of the data, so reading without this rewind
        // would start past it.
        p.setDataPosition(0);
        Dcr back = Dcr.CREATOR.createFromParcel(p);
        // Returns the parcel to the pool only after the object has been fully read back.
        p.recycle();

        Metadata b = back.getMetadata();
        assertEquals("{k=v}", back.getCustomFields());
        assertEquals("content", b.getType());
        assertEquals(123L, b.getAssetid());
        assertEquals("y", b.getIsfullepisode());
        assertEquals("FA Cup", b.getProgram());
        assertEquals("Final", b.getTitle());
        assertEquals(5400L, b.getLength());
        assertEquals("http://media/1", b.getMediaURL());
        assertEquals("b", b.getSegB());
        assertEquals("c", b.getSegC());
        assertEquals("x2", b.getCrossId2());
        assertEquals("20261217", b.getAirdate());
        assertEquals(2L, b.getAdloadtype());
        assertEquals(1L, b.getHasAds());
        assertEquals("v1", b.getVcid());
        assertEquals("ch7", b.getSite());
    }

    @Test
    public void videoEntryWithDashSurvivesParcelRoundTrip() {
        // The empty ads object keeps the round trip covering an empty nested part, alongside the
        // two-item dash list.
        VideoEntry entry = new Gson().fromJson("{\"entry_id\":7001,\"title\":\"Clip\",\"thumb\":\"/t.jpg\","
                + "\"content_url\":\"http://c\",\"videos\":{\"dash\":[{\"src\":\"http://v/360\",\"title\":\"360p\"},"
                + "{\"src\":\"http://v/720\",\"title\":\"720p\"}]},\"ads\":{},\"drm\":{\"allowsExternalPlayback\":true},"
                + "\"dcr\":{\"customFields\":\"{k=v}\"}}", VideoEntry.class);
        Parcel p = Parcel.obtain();
        entry.writeToParcel(p, 0);
        p.setDataPosition(0);
        VideoEntry back = VideoEntry.CREATOR.createFromParcel(p);
        p.recycle();

        assertEquals(7001L, back.getEntryId());
        assertEquals("Clip", back.getTitle());
        assertEquals(2, back.getVideos().getDash().size());
        // Reading the second dash item checks that list order survives the parcel, not just the
        // list size.
        assertEquals("http://v/720", back.getVideos().getDash().get(1).getSrc());
        assertEquals("720p", back.getVideos().getDash().get(1).getTitle());
        assertEquals(true, back.getDrm().isAllowsExternalPlayback());
        assertEquals("{k=v}", back.getDcr().getCustomFields());
    }
}
