package air.cn.daydaycook.mobile;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * On a device a broadcast's intent crosses to the system and back as a Parcel, so its extras
 * arrive as copies (a Serializable map comes back a LinkedHashMap). Robolectric hands the same
 * objects over; this shadow (set in robolectric.properties) parcels the intent first.
 */
@Implements(className = "android.app.ContextImpl")
public class ParcelledBroadcasts extends ShadowContextImpl {

    @Override
    @Implementation
    protected void sendBroadcast(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
    }
}
