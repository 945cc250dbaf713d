package example;

import android.app.Activity;
import android.os.Bundle;

import com.evranex.adsdk.AdInfo;
import com.evranex.adsdk.CaseeAdView;

/** A host app's Activity: it shows one ad, whose action comes in the intent's "action" extra. */
public class HostActivity extends Activity
{
    CaseeAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AdInfo ad = new AdInfo(getIntent().getStringExtra("action"), "Evranex: tap to see more", null, null,
                "slot-1", "ad-7", "1", "1");
        adView = new CaseeAdView(this, ad);
        setContentView(adView);
    }
}
