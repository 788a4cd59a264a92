package stubdevice;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Play services lookup in play-services-maps 17.0.0 (zzbz.zza(Context) loads the
 * map engine from Play services): it hands the library the engine in Maps instead.
 */
@Implements(className = "com.google.android.gms.maps.internal.zzbz", isInAndroidSdk = false)
public class ShadowMapsCreator {

    @Implementation
    protected static com.google.android.gms.maps.internal.zze zza(Context context) {
        return (com.google.android.gms.maps.internal.zze) Maps.creator();
    }
}
