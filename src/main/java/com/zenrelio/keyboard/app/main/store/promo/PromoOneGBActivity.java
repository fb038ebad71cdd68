/*
 * Shows a promotional token and lets the user send it by SMS to a fixed number or open a campaign
 * web page. onCreate binds the views, wires the two buttons and the toolbar, then calls loadToken.
 * loadToken uses a token cached in AppPreferences, or else reads the advertising ID on a new
 * thread and requests a token from the network API. A successful response writes the token to the
 * shared token field, to the preferences and to the on-screen view, so later launches skip the
 * request. The send button reads that same field at click time.
 */
package com.zenrelio.keyboard.app.main.store.promo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.net.NetService;
import com.zenrelio.keyboard.net.responses.OnlineTokenPromoResponse;
import com.zenrelio.keyboard.utils.ViewUtils;
import com.zenrelio.keyboard.utils.SdkCompat;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromoOneGBActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Reads token when clicked, so it sends whatever has been loaded by then, which is null if no
     * token has arrived yet.
     */
    private View.OnClickListener onSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendSms(getResources().getString(R.string.phone_number_promo_one_gb), token);
        }
    };

    private View.OnClickListener onReportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCampaignPage();
        }
    };

    /**
     * Shared by loadToken, the request callback and the send listener; filled either from
     * preferences or from the network response.
     */
    private String token;
    private TextView tokenPromoView;
    private Toolbar toolbar;
    private TextView sendButton;
    private TextView reportButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_one_gb);

        SdkCompat.setStatusBarColor(getWindow(), ViewUtils.getColor(this, R.color.colorPrimaryDark));

        // Must run before the listeners and toolbar are set up, because those calls use the fields
        // it fills.
        bindViews();

        sendButton.setOnClickListener(onSendClickListener);
        reportButton.setOnClickListener(onReportClickListener);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener((view) -> onBackPressed());

        loadToken();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tokenPromoView = (TextView) findViewById(R.id.token_promo);
        sendButton = (TextView) findViewById(R.id.send_button);
        reportButton = (TextView) findViewById(R.id.token_promo_report);
    }

    public void loadToken() {
        token = AppPreferences.getInstance().getPromoToken();
        // A cached token is shown at once with no network call; null means none has been saved
        // yet.
        if (token != null) {
            tokenPromoView.setText(token);
        } else {
            final Activity context = this;
            // getAdvertisingIdInfo is a blocking Play services call, so it runs on its own thread
            // rather than in onCreate.
            new Thread() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        final String advId = adInfo.getId();

                        requestPromoToken(advId);
                    } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void requestPromoToken(String advertiserId) {
        // enqueue returns at once; the result arrives later in one of the two callback methods.
        Call<OnlineTokenPromoResponse> tokenPromo = NetService.getApi(NetService.ApiType.DIRECT, this).getTokenPromo(advertiserId);
        tokenPromo.enqueue(new Callback<OnlineTokenPromoResponse>() {
            @Override
            public void onResponse(Call<OnlineTokenPromoResponse> call, Response<OnlineTokenPromoResponse> response) {
                Log.d("OnlineTokenPromo", "onResponse");
                // A non-success status, a null body or null data leaves token, the preferences and
                // the view unchanged.
                if (response.isSuccessful()) {
                    OnlineTokenPromoResponse responseBody = response.body();
                    if (responseBody != null && responseBody.getData() != null) {
                        token = responseBody.getData().getToken();
                        // Caching here means the next loadToken finds this value and makes no
                        // request.
                        AppPreferences.getInstance().setPromoToken(token);
                        tokenPromoView.setText(token);
                    }
                }
            }

            @Override
            public void onFailure(Call<OnlineTokenPromoResponse> call, Throwable t) {
                // Failures are only logged and never retried, so the token stays unset until
                // loadToken runs again.
                Log.d("OnlineTokenPromo", "onFailure");
                //ignored
            }
        });
    }

    void sendSms(String number, String message) {
        // The message is tracked before the intent is started, whether or not an app handles it.
        AnalyticsTracker.getInstance().trackPromoSms(message);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The sms: URI supplies the number and the sms_body extra prefills the text, so a
        // messaging app opens with both for the user to send.
        intent.setData(Uri.parse("sms:"+number));
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    private void openCampaignPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.campaign-partner.example/special-offers/gift-1gb-campaign"));
        startActivity(intent);
    }

}
