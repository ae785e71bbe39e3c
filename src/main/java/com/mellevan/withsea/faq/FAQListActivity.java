/*
 * Shows a help screen that combines an expandable FAQ list, filtered by a category picker, with an
 * HTML help page loaded into a WebView from a raw resource. onCreate fills the list with the "D"
 * code, which shows all 36 entries, then attaches the tap handler and loads the HTML. Picking a
 * category in the dialog calls setData, which rebuilds two index-aligned lists: faqList holds row
 * headers and faqContentList holds row bodies. Tapping a row opens it and closes every other row,
 * then scrolls to it twice, the second time after a short delay. The tap listener reads the
 * faqContentList field at tap time, so it always works on the list built by the latest setData
 * call.
 */
package com.mellevan.withsea.faq;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FAQListActivity extends WSAppCompatActivity implements View.OnClickListener{
    /**
     * One-letter category codes matched against each FAQBucket.kind entry. No item carries "D" in
     * its kind array; makeFAQList treats "D" as "include everything".
     */
    private final String categoryDefult = "D";
    private final String categoryGuide = "U";
    private final String categoryGeneral = "G";
    private final String categoryVessel = "V";
    private final String categoryFriend = "F";
    private final String categoryTalk = "T";
    private final String categoryPOP = "P";
    private final String categorySatellite = "S";
    private final String categoryCallcenter = "C";

    /**
     * Label the user taps to open the category dialog. After each pick its text is replaced with
     * the chosen category's title.
     */
    private TextView categoryTextView;
    /**
     * Checked row in the category dialog, counted in the dialog's display order rather than in
     * field order. The initial 0 is the "D" entry, because that entry is added to the dialog list
     * first.
     */
    private int selectItem = 0;
    /**
     * Code of the last category picked in the dialog. It is assigned only after setData returns
     * without throwing.
     */
    private String selectItemKey = categoryDefult;

    /**
     * Found again on every setData call. setEvent also needs it, so setData must run before
     * setEvent.
     */
    private ListView faqListView;
    private FAQListArrayAdapter faqAdapter;
    /**
     * Parallel lists: index i of faqList and index i of faqContentList describe the same row.
     * makeFAQList always adds to both in the same step.
     */
    private ArrayList <FAQBucket> faqList;
    private ArrayList <FAQBucketContent> faqContentList;

    /**
     * The delayed scroll from the last row tap, kept so the next tap can cancel it. Both fields
     * stay null until a row is first opened.
     */
    private Runnable mRunnable;
    private Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call. setData must run before setEvent,
        // because setEvent attaches to the ListView that setData looks up.
        super.onCreate(savedInstanceState);
        try {
            setStatusBarColor(R.color.Statusbar_theme1);
            setContentView(R.layout.faq_list_activity);
            setBackTitle(getString(R.string.title_activity_faq));

            categoryTextView = (TextView) findViewById(R.id.category);

            // Starts with the "D" code, so all 36 FAQ entries are listed. The dialog's checked row
            // (selectItem = 0) matches this.
            setData(categoryDefult);
            categoryTextView.setOnClickListener(this);


            setEvent();


            InputStream haelpHtmlStream;

            // Chooses the help page from the configuration locale's language: "ko" in any case
            // picks the Korean file, and any other language gets the English file. This check
            // reads the resource configuration. The FAQ entries instead use
            // WSUtil.getSystemLanguage(), so the two parts can differ in language.
            if(this.getResources().getConfiguration().locale.getLanguage().toUpperCase().equals("KO")) {
                haelpHtmlStream = WithSeaApp.getContext().getResources().openRawResource(R.raw.withsea_help);
            } else {
                haelpHtmlStream = WithSeaApp.getContext().getResources().openRawResource(R.raw.withsea_help_en);
            }

            // Collects the whole HTML document before it is handed to the WebView.
            StringBuffer buf = new StringBuffer();

            try {
                BufferedReader bufreader = new BufferedReader(new InputStreamReader(haelpHtmlStream));
                String line = null;

                // readLine drops the line terminators, so consecutive lines are joined end to end
                // with no newline between them.
                while((line = bufreader.readLine())!= null){
                    buf.append(line);
                }

            }catch(Exception e){
                // A read error is only logged. Whatever was read up to that point is still loaded
                // into the WebView below.
                Log.e("code_InputStreamError", e.toString());
            } finally {
                // Runs whether or not reading failed, so the raw resource stream is always closed.
                // Any error from close itself is ignored.
                try{
                    haelpHtmlStream.close();
                }catch (Throwable ignore) {}
            }


            WebView webView = (WebView)findViewById(R.id.webView);
            // Scripts in the help HTML run only because of this setting. The transparent
            // background lets the activity's own background show behind the page.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            // The HTML string is loaded with an empty base URL and an empty history URL. Any
            // relative links or resources in the page therefore have no base to resolve against.
            webView.loadDataWithBaseURL("", buf.toString(), "text/html", "UTF-8", "");

        }catch (Exception e) {
            // Any failure in setup, including a WSException from setData, is wrapped and recorded.
            // The activity stays open with whatever parts were set up before the failure.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * @param type : String    기본 값들 설정.
     */
    private void setData(String type) throws WSException {
        // Every call builds a new adapter over newly built lists instead of changing the old ones
        // in place. Switching category therefore replaces the whole list contents. Row open states
        // are also lost, because new FAQBucketContent objects start closed.
        try {
            faqListView = (ListView) findViewById(R.id.faq_listview);
            makeFAQList(type);
            faqAdapter = new FAQListArrayAdapter(this, faqList, faqContentList);
            faqListView.setAdapter(faqAdapter);
            faqAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Failures from makeFAQList already arrive as WSException and are wrapped again here.
            // The caller always receives one WSException.
            throw new WSException(e);
        }
    }


    /**
     * Creates all 36 header/body pairs on every call, then keeps those whose kind codes contain
     * type, or all of them when type is "D". The fields are replaced with new lists before
     * building starts. If building fails partway, they hold whatever was added up to that point.
     */
    private void makeFAQList(String type) throws WSException {
        try {
            faqList = new ArrayList<>();
            faqContentList = new ArrayList<>();

            FAQBucket    faq1 = new FAQBucket();
            // Each entry gets a title string, one or two category codes, and an idx equal to its
            // creation order (0 to 35). The same idx is stored on its body.
            faq1.title = getString(R.string.faq_title_faq1);
            String [] faq1K = {categoryGuide};
            faq1.kind = faq1K;
            faq1.idx = 0;
            FAQBucketContent faq1C = new FAQBucketContent();
            // With useXmlTemplate true, the body is a layout resource in contentLayout. The other
            // entries leave it false and use the plain content text, sometimes with an image.
            faq1C.useXmlTemplate = true;
            faq1C.contentLayout = R.layout.faq_withsea_content;
            faq1C.idx = 0;

            FAQBucket    faq2 = new FAQBucket();
            faq2.title = getString(R.string.faq_title_faq2);
            String [] faq2K = {categoryGuide,categoryTalk};
            faq2.kind = faq2K;
            faq2.idx = 1;
            FAQBucketContent faq2C = new FAQBucketContent();
            faq2C.useXmlTemplate = true;
            // Three-way language choice used for several entries: "KO" picks the Korean layout,
            // "CN" picks the Chinese one, and any other value, including an unknown one, falls
            // back to the _en layout.
            if (WSUtil.getSystemLanguage().equals("KO")) {
                faq2C.contentLayout = R.layout.faq_withtalk_content;
            }else if (WSUtil.getSystemLanguage().equals("CN")) {
                faq2C.contentLayout = R.layout.faq_withtalk_content_cn;
            }else {
                faq2C.contentLayout = R.layout.faq_withtalk_content_en;
            }
            faq2C.idx = 1;

            FAQBucket    faq3 = new FAQBucket();
            faq3.title = getString(R.string.faq_title_faq3);
            String [] faq3K = {categoryGuide,categoryPOP};
            faq3.kind = faq3K;
            faq3.idx = 2;
            FAQBucketContent faq3C = new FAQBucketContent();
            faq3C.useXmlTemplate = true;
            if (WSUtil.getSystemLanguage().equals("KO")) {
                faq3C.contentLayout = R.layout.faq_wipop_content;
            }else if (WSUtil.getSystemLanguage().equals("CN")) {
                faq3C.contentLayout = R.layout.faq_wipop_content_cn;
            }else {
                faq3C.contentLayout = R.layout.faq_wipop_content_en;
            }
            faq3C.idx = 2;

            FAQBucket    faq4 = new FAQBucket();
            faq4.title = getString(R.string.faq_title_faq4);
            String [] faq4K = {categoryGuide,categoryVessel};
            faq4.kind = faq4K;
            faq4.idx = 3;
            FAQBucketContent faq4C = new FAQBucketContent();
            faq4C.useXmlTemplate = true;
            if (WSUtil.getSystemLanguage().equals("KO")) {
                faq4C.contentLayout = R.layout.faq_withsea_atvessel_content;
            }else if (WSUtil.getSystemLanguage().equals("CN")) {
                faq4C.contentLayout = R.layout.faq_withsea_atvessel_content_cn;
            }else {
                faq4C.contentLayout = R.layout.faq_withsea_atvessel_content_en;
            }
            faq4C.idx = 3;

            FAQBucket    faq5 = new FAQBucket();
            faq5.title = getString(R.string.faq_title_faq5);
            String [] faq5K = {categoryVessel};
            faq5.kind = faq5K;
            faq5.idx = 4;
            FAQBucketContent faq5C = new FAQBucketContent();
            faq5C.useXmlTemplate = true;
            if (WSUtil.getSystemLanguage().equals("KO")) {
                faq5C.contentLayout = R.layout.faq_withsea_confirm_atvessel_content;
            }else if (WSUtil.getSystemLanguage().equals("CN")) {
                faq5C.contentLayout = R.layout.faq_withsea_confirm_atvessel_content_cn;
            }else {
                faq5C.contentLayout = R.layout.faq_withsea_confirm_atvessel_content_en;
            }
            faq5C.idx = 4;

            FAQBucket    faq6 = new FAQBucket();
            faq6.title = getString(R.string.faq_title_faq6);
            String [] faq6K = {categoryVessel};
            faq6.kind = faq6K;
            faq6.idx = 5;
            FAQBucketContent faq6C = new FAQBucketContent();
            faq6C.useXmlTemplate = true;
            if (WSUtil.getSystemLanguage().equals("KO")) {
                faq6C.contentLayout = R.layout.faq_friend_place_content;
            }else if (WSUtil.getSystemLanguage().equals("CN")) {
                faq6C.contentLayout = R.layout.faq_friend_place_content_cn;
            }else {
                faq6C.contentLayout = R.layout.faq_friend_place_content_en;
            }
            faq6C.idx = 5;


            FAQBucket    faq7 = new FAQBucket();
            faq7.title = getString(R.string.faq_title_faq7);
            String [] faq7K = {categoryVessel};
            faq7.kind = faq7K;
            faq7.idx = 6;
            FAQBucketContent faq7C = new FAQBucketContent();
            // A text-only body: useXmlTemplate stays false, as set by the FAQBucketContent
            // constructor.
            faq7C.content = getString(R.string.faq_content_faq7);
            faq7C.idx = 6;

            FAQBucket    faq8 = new FAQBucket();
            faq8.title = getString(R.string.faq_title_faq8);
            String [] faq8K = {categoryVessel};
            faq8.kind = faq8K;
            faq8.idx = 7;
            FAQBucketContent faq8C = new FAQBucketContent();
            faq8C.useXmlTemplate = true;

            if (WSUtil.getSystemLanguage().equals("KO")) {
                faq8C.contentLayout = R.layout.faq_photo_send_content;
            }else if (WSUtil.getSystemLanguage().equals("CN")) {
                faq8C.contentLayout = R.layout.faq_photo_send_content_cn;
            }else {
                faq8C.contentLayout = R.layout.faq_photo_send_content_en;
            }
            faq8C.idx = 7;

            FAQBucket    faq9 = new FAQBucket();
            faq9.title = getString(R.string.faq_title_faq9);
            String [] faq9K = {categoryGuide,categoryVessel};
            faq9.kind = faq9K;
            faq9.idx = 8;
            FAQBucketContent faq9C = new FAQBucketContent();
            faq9C.useXmlTemplate = true;
            // This layout and a few others below have no language variants, so every language gets
            // the same layout.
            faq9C.contentLayout = R.layout.faq_msg_size_content;
            faq9C.idx = 8;

            FAQBucket    faq10 = new FAQBucket();
            faq10.title = getString(R.string.faq_title_faq10);
            String [] faq10K = {categoryVessel,categorySatellite};
            faq10.kind = faq10K;
            faq10.idx = 9;
            FAQBucketContent faq10C = new FAQBucketContent();
            faq10C.useXmlTemplate = true;
            faq10C.contentLayout = R.layout.faq_satellite_content;
            faq10C.idx = 9;

            FAQBucket    faq11 = new FAQBucket();
            faq11.title = getString(R.string.faq_title_faq11);
            String [] faq11K = {categoryVessel,categorySatellite};
            faq11.kind = faq11K;
            faq11.idx = 10;
            FAQBucketContent faq11C = new FAQBucketContent();
            faq11C.content = getString(R.string.faq_content_faq11);
            faq11C.idx = 10;

            FAQBucket    faq12 = new FAQBucket();
            faq12.title = getString(R.string.faq_title_faq12);
            String [] faq12K = {categoryVessel};
            faq12.kind = faq12K;
            faq12.idx = 11;
            FAQBucketContent faq12C = new FAQBucketContent();
            faq12C.content = getString(R.string.faq_content_faq12);
            faq12C.idx = 11;

            FAQBucket    faq13 = new FAQBucket();
            faq13.title = getString(R.string.faq_title_faq13);
            String [] faq13K = {categoryVessel};
            faq13.kind = faq13K;
            faq13.idx = 12;
            FAQBucketContent faq13C = new FAQBucketContent();
            faq13C.useXmlTemplate = true;
            faq13C.contentLayout = R.layout.faq_ip_setting_content;
            faq13C.idx = 12;

            FAQBucket    faq14 = new FAQBucket();
            faq14.title = getString(R.string.faq_title_faq14);
            String [] faq14K = {categoryGeneral};
            faq14.kind = faq14K;
            faq14.idx = 13;
            FAQBucketContent faq14C = new FAQBucketContent();
            // The General entries from here on are text-only, so their wording comes only from
            // localized string resources.
            faq14C.content = getString(R.string.faq_content_faq14);
            faq14C.idx = 13;

            FAQBucket    faq15 = new FAQBucket();
            faq15.title = getString(R.string.faq_title_faq15);
            String [] faq15K = {categoryGeneral};
            faq15.kind = faq15K;
            faq15.idx = 14;
            FAQBucketContent faq15C = new FAQBucketContent();
            faq15C.content = getString(R.string.faq_content_faq15);
            faq15C.idx = 14;

            FAQBucket    faq16 = new FAQBucket();
            faq16.title = getString(R.string.faq_title_faq16);
            String [] faq16K = {categoryGeneral};
            faq16.kind = faq16K;
            faq16.idx = 15;
            FAQBucketContent faq16C = new FAQBucketContent();
            faq16C.content = getString(R.string.faq_content_faq16);
            faq16C.idx = 15;

            FAQBucket    faq17 = new FAQBucket();
            faq17.title = getString(R.string.faq_title_faq17);
            String [] faq17K = {categoryGeneral};
            faq17.kind = faq17K;
            faq17.idx = 16;
            FAQBucketContent faq17C = new FAQBucketContent();
            faq17C.content = getString(R.string.faq_content_faq17);
            faq17C.idx = 16;

            FAQBucket    faq18 = new FAQBucket();
            faq18.title = getString(R.string.faq_title_faq18);
            String [] faq18K = {categoryGeneral};
            faq18.kind = faq18K;
            faq18.idx = 17;
            FAQBucketContent faq18C = new FAQBucketContent();
            faq18C.content = getString(R.string.faq_content_faq18);
            faq18C.idx = 17;

            FAQBucket    faq19 = new FAQBucket();
            faq19.title = getString(R.string.faq_title_faq19);
            String [] faq19K = {categoryGeneral};
            faq19.kind = faq19K;
            faq19.idx = 18;
            FAQBucketContent faq19C = new FAQBucketContent();
            faq19C.content = getString(R.string.faq_content_faq19);
            faq19C.idx = 18;

            FAQBucket    faq20 = new FAQBucket();
            faq20.title = getString(R.string.faq_title_faq20);
            String [] faq20K = {categoryFriend};
            faq20.kind = faq20K;
            faq20.idx = 19;
            FAQBucketContent faq20C = new FAQBucketContent();
            faq20C.content = getString(R.string.faq_content_faq20);
            faq20C.idx = 19;

            FAQBucket    faq21 = new FAQBucket();
            faq21.title = getString(R.string.faq_title_faq21);
            String [] faq21K = {categoryFriend};
            faq21.kind = faq21K;
            faq21.idx = 20;
            FAQBucketContent faq21C = new FAQBucketContent();
            // This body has both text and a drawable. The drawable is chosen with the same KO / CN
            // / other split as the layouts.
            faq21C.content = getString(R.string.faq_content_faq21);

            if (WSUtil.getSystemLanguage().equals("KO")) {
                faq21C.image = R.drawable.faq21_image;
            }else if (WSUtil.getSystemLanguage().equals("CN")) {
                faq21C.image = R.drawable.faq21_image_cn;
            }else {
                faq21C.image = R.drawable.faq21_image_en;
            }
            faq21C.idx = 20;

            FAQBucket    faq22 = new FAQBucket();
            faq22.title = getString(R.string.faq_title_faq22);
            String [] faq22K = {categoryFriend};
            faq22.kind = faq22K;
            faq22.idx = 21;
            FAQBucketContent faq22C = new FAQBucketContent();
            faq22C.content = getString(R.string.faq_content_faq22);
            faq22C.idx = 21;

            FAQBucket    faq23 = new FAQBucket();
            faq23.title = getString(R.string.faq_title_faq23);
            String [] faq23K = {categoryFriend};
            faq23.kind = faq23K;
            faq23.idx = 22;
            FAQBucketContent faq23C = new FAQBucketContent();
            faq23C.content = getString(R.string.faq_content_faq23);
            faq23C.idx = 22;

            FAQBucket    faq24 = new FAQBucket();
            faq24.title = getString(R.string.faq_title_faq24);
            String [] faq24K = {categoryFriend};
            faq24.kind = faq24K;
            faq24.idx = 23;
            FAQBucketContent faq24C = new FAQBucketContent();
            faq24C.content = getString(R.string.faq_content_faq24);
            faq24C.idx = 23;

            FAQBucket    faq25 = new FAQBucket();
            faq25.title = getString(R.string.faq_title_faq25);
            String [] faq25K = {categoryGeneral};
            faq25.kind = faq25K;
            faq25.idx = 24;
            FAQBucketContent faq25C = new FAQBucketContent();
            faq25C.content = getString(R.string.faq_content_faq25);
            faq25C.idx = 24;

            FAQBucket    faq26 = new FAQBucket();
            faq26.title = getString(R.string.faq_title_faq26);
            String [] faq26K = {categoryGeneral};
            faq26.kind = faq26K;
            faq26.idx = 25;
            FAQBucketContent faq26C = new FAQBucketContent();
            faq26C.content = getString(R.string.faq_content_faq26);
            faq26C.idx = 25;

            FAQBucket    faq27 = new FAQBucket();
            faq27.title = getString(R.string.faq_title_faq27);
            String [] faq27K = {categoryGeneral};
            faq27.kind = faq27K;
            faq27.idx = 26;
            FAQBucketContent faq27C = new FAQBucketContent();
            faq27C.content = getString(R.string.faq_content_faq27);

            if (WSUtil.getSystemLanguage().equals("KO")) {
                faq27C.image = R.drawable.faq27_image;
            }else if (WSUtil.getSystemLanguage().equals("CN")) {
                faq27C.image = R.drawable.faq27_image_cn;
            }else {
                faq27C.image = R.drawable.faq27_image_en;
            }
            faq27C.idx = 26;


            FAQBucket    faq28 = new FAQBucket();
            faq28.title = getString(R.string.faq_title_faq28);
            String [] faq28K = {categoryPOP};
            faq28.kind = faq28K;
            faq28.idx = 27;
            FAQBucketContent faq28C = new FAQBucketContent();
            faq28C.useXmlTemplate = true;
            faq28C.contentLayout = R.layout.faq_wipop_msg_send_content;
            faq28C.idx = 27;

            FAQBucket    faq29 = new FAQBucket();
            faq29.title = getString(R.string.faq_title_faq29);
            String [] faq29K = {categoryPOP};
            faq29.kind = faq29K;
            faq29.idx = 28;
            FAQBucketContent faq29C = new FAQBucketContent();
            // Text-only body under the POP code. Entry 28 above, also under POP, uses a layout
            // instead.
            faq29C.content = getString(R.string.faq_content_faq29);
            faq29C.idx = 28;

            FAQBucket    faq30 = new FAQBucket();
            faq30.title = getString(R.string.faq_title_faq30);
            String [] faq30K = {categoryGeneral};
            faq30.kind = faq30K;
            faq30.idx = 29;
            FAQBucketContent faq30C = new FAQBucketContent();
            faq30C.content = getString(R.string.faq_content_faq30);
            faq30C.idx = 29;

            FAQBucket    faq31 = new FAQBucket();
            faq31.title = getString(R.string.faq_title_faq31);
            String [] faq31K = {categoryGeneral};
            faq31.kind = faq31K;
            faq31.idx = 30;
            FAQBucketContent faq31C = new FAQBucketContent();
            faq31C.content = getString(R.string.faq_content_faq31);
            faq31C.idx = 30;

            FAQBucket    faq32 = new FAQBucket();
            faq32.title = getString(R.string.faq_title_faq32);
            String [] faq32K = {categoryGeneral};
            faq32.kind = faq32K;
            faq32.idx = 31;
            FAQBucketContent faq32C = new FAQBucketContent();
            faq32C.content = getString(R.string.faq_content_faq32);
            faq32C.idx = 31;

            FAQBucket    faq33 = new FAQBucket();
            faq33.title = getString(R.string.faq_title_faq33);
            String [] faq33K = {categoryCallcenter};
            faq33.kind = faq33K;
            faq33.idx = 32;
            FAQBucketContent faq33C = new FAQBucketContent();
            faq33C.useXmlTemplate = true;
            // The four call-centre entries all use layouts with no language variants.
            faq33C.contentLayout = R.layout.faq_callcenter_service_content;
            faq33C.idx = 32;

            FAQBucket    faq34 = new FAQBucket();
            faq34.title = getString(R.string.faq_title_faq34);
            String [] faq34K = {categoryCallcenter};
            faq34.kind = faq34K;
            faq34.idx = 33;
            FAQBucketContent faq34C = new FAQBucketContent();
            faq34C.useXmlTemplate = true;
            faq34C.contentLayout = R.layout.faq_callcenter_transfer_content;
            faq34C.idx = 33;

            FAQBucket    faq35 = new FAQBucket();
            faq35.title = getString(R.string.faq_title_faq35);
            String [] faq35K = {categoryCallcenter};
            faq35.kind = faq35K;
            faq35.idx = 34;
            FAQBucketContent faq35C = new FAQBucketContent();
            faq35C.useXmlTemplate = true;
            faq35C.contentLayout = R.layout.faq_callcenter_finish_content;
            faq35C.idx = 34;

            FAQBucket    faq36 = new FAQBucket();
            faq36.title = getString(R.string.faq_title_faq36);
            String [] faq36K = {categoryCallcenter};
            faq36.kind = faq36K;
            faq36.idx = 35;
            FAQBucketContent faq36C = new FAQBucketContent();
            faq36C.useXmlTemplate = true;
            faq36C.contentLayout = R.layout.faq_callcenter_refuse_content;
            faq36C.idx = 35;

            // Filter step. An entry is kept when type equals one of its kind codes or is "D". Each
            // condition reads kind slots by fixed index, so changing a kind array's length means
            // changing its condition too. A condition that reads kind[1] on a one-code array
            // throws, and the error is wrapped below. Example counts: "U" keeps entries 1, 2, 3, 4
            // and 9 (5 rows), "V" keeps 4 through 13 (10 rows), "S" keeps 10 and 11, "T" keeps
            // only 2, and "G" keeps 12 rows.
            if (type.equals(faq1.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq1);
                faqContentList.add(faq1C);
            }
            // Two-code entry: this one also appears under the Talk code. The order of adds follows
            // creation order, so idx values stay ascending. After filtering, idx no longer equals
            // the row position: under "T" this entry sits at row 0 with idx 1.
            if (type.equals(faq2.kind[0]) || type.equals(faq2.kind[1]) || type.equals(categoryDefult)) {
                faqList.add(faq2);
                faqContentList.add(faq2C);
            }
            if (type.equals(faq3.kind[0]) || type.equals(faq3.kind[1]) || type.equals(categoryDefult)) {
                faqList.add(faq3);
                faqContentList.add(faq3C);
            }
            if (type.equals(faq4.kind[0]) || type.equals(faq4.kind[1]) || type.equals(categoryDefult)) {
                faqList.add(faq4);
                faqContentList.add(faq4C);
            }
            if (type.equals(faq5.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq5);
                faqContentList.add(faq5C);
            }
            if (type.equals(faq6.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq6);
                faqContentList.add(faq6C);
            }
            if (type.equals(faq7.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq7);
                faqContentList.add(faq7C);
            }
            if (type.equals(faq8.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq8);
                faqContentList.add(faq8C);
            }
            if (type.equals(faq9.kind[0]) || type.equals(faq9.kind[1]) || type.equals(categoryDefult)) {
                faqList.add(faq9);
                faqContentList.add(faq9C);
            }
            // Appears under both Vessel and Satellite. Entries 10 and 11 are the only rows kept
            // for "S".
            if (type.equals(faq10.kind[0]) || type.equals(faq10.kind[1]) || type.equals(categoryDefult)) {
                faqList.add(faq10);
                faqContentList.add(faq10C);
            }
            if (type.equals(faq11.kind[0]) || type.equals(faq11.kind[1]) || type.equals(categoryDefult)) {
                faqList.add(faq11);
                faqContentList.add(faq11C);
            }
            if (type.equals(faq12.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq12);
                faqContentList.add(faq12C);
            }
            if (type.equals(faq13.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq13);
                faqContentList.add(faq13C);
            }
            if (type.equals(faq14.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq14);
                faqContentList.add(faq14C);
            }
            if (type.equals(faq15.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq15);
                faqContentList.add(faq15C);
            }
            if (type.equals(faq16.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq16);
                faqContentList.add(faq16C);
            }
            if (type.equals(faq17.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq17);
                faqContentList.add(faq17C);
            }
            if (type.equals(faq18.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq18);
                faqContentList.add(faq18C);
            }
            if (type.equals(faq19.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq19);
                faqContentList.add(faq19C);
            }
            // Entries 20 to 24 make up the whole Friend category, so choosing "F" lists rows whose
            // idx runs from 19 to 23 at positions 0 to 4.
            if (type.equals(faq20.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq20);
                faqContentList.add(faq20C);
            }
            if (type.equals(faq21.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq21);
                faqContentList.add(faq21C);
            }
            if (type.equals(faq22.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq22);
                faqContentList.add(faq22C);
            }
            if (type.equals(faq23.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq23);
                faqContentList.add(faq23C);
            }
            if (type.equals(faq24.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq24);
                faqContentList.add(faq24C);
            }
            if (type.equals(faq25.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq25);
                faqContentList.add(faq25C);
            }
            if (type.equals(faq26.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq26);
                faqContentList.add(faq26C);
            }
            if (type.equals(faq27.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq27);
                faqContentList.add(faq27C);
            }
            if (type.equals(faq28.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq28);
                faqContentList.add(faq28C);
            }
            if (type.equals(faq29.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq29);
                faqContentList.add(faq29C);
            }
            if (type.equals(faq30.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq30);
                faqContentList.add(faq30C);
            }
            if (type.equals(faq31.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq31);
                faqContentList.add(faq31C);
            }
            if (type.equals(faq32.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq32);
                faqContentList.add(faq32C);
            }
            // The last four entries form the call-centre category. They are also the tail of the
            // full "D" list.
            if (type.equals(faq33.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq33);
                faqContentList.add(faq33C);
            }
            if (type.equals(faq34.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq34);
                faqContentList.add(faq34C);
            }
            if (type.equals(faq35.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq35);
                faqContentList.add(faq35C);
            }
            if (type.equals(faq36.kind[0]) || type.equals(categoryDefult)) {
                faqList.add(faq36);
                faqContentList.add(faq36C);
            }


        } catch (Exception e) {
            // Any failure while building the entries or filtering them is wrapped as a WSException
            // for setData to pass on.
            throw new WSException(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the category label is handled. Clicks from any other view that uses this
            // activity as its listener are ignored.
            if(v.equals(categoryTextView)) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
                final LayoutInflater inflater = getLayoutInflater();

                // Both views are inflated with no parent, so the root layout parameters in these
                // XML files do not apply. The first becomes the dialog's title area and the second
                // its body.
                View convertTitleView = inflater.inflate(R.layout.faq_categoryl_list_title,  null);
                View convertView = inflater.inflate(R.layout.faq_category_list_item,  null);

                mBuilder.setCustomTitle(convertTitleView);
                mBuilder.setView(convertView);

                // The close icon sits in the custom title view, not in the body, so it is looked
                // up there.
                ImageView closeBtn = (ImageView)convertTitleView.findViewById(R.id.categoryTitleClose);


                /*
                 * 카테고리 타입 설정.
                 */

                ArrayList<FAQ_Category> categoryArrayList = new ArrayList<>();

                //Default
                FAQ_Category defult = new FAQ_Category();
                // Each dialog entry pairs a localized title, shown as the row text, with the code
                // passed to setData.
                defult.title = getString(R.string.menu_item_categoryDefult);
                defult.value = categoryDefult;

                //위드씨 안내
                FAQ_Category guide = new FAQ_Category();
                guide.title = getString(R.string.menu_item_categoryGuide);
                guide.value = categoryGuide;

                FAQ_Category general = new FAQ_Category();
                general.title = getString(R.string.menu_item_categoryGeneral);
                general.value = categoryGeneral;

                //선박 선단 문의
                FAQ_Category vessel = new FAQ_Category();
                vessel.title = getString(R.string.menu_item_categoryVessel);
                vessel.value = categoryVessel;

                //친구
                FAQ_Category frined = new FAQ_Category();
                frined.title = getString(R.string.menu_item_categoryFriend);
                frined.value = categoryFriend;

                //채팅
                FAQ_Category talk = new FAQ_Category();
                talk.title = getString(R.string.menu_item_categoryTalk);
                talk.value = categoryTalk;

                //POP
                FAQ_Category pop = new FAQ_Category();
                pop.title = getString(R.string.menu_item_categoryPOP);
                pop.value = categoryPOP;


                //위성업체 정보
                FAQ_Category satellite = new FAQ_Category();
                satellite.title = getString(R.string.menu_item_categorySatellite);
                satellite.value = categorySatellite;


                //콜센터
                FAQ_Category callcenter = new FAQ_Category();
                // The call-centre entry takes its title from a menu string rather than a
                // menu_item_category string like the others.
                callcenter.title = getString(R.string.menu_marine_callcenter);
                callcenter.value = categoryCallcenter;


                /*
                 * 카테고리 목록 순서 설정
                 */
                categoryArrayList.add(defult);
                // Display order after Default: Guide, General, Friend, Talk, POP, Satellite,
                // Vessel, Call centre. Vessel is placed near the end. selectItem stores positions
                // in this order, so choosing Vessel saves 7, and reordering these adds changes
                // which entry is checked the next time the dialog opens.
                categoryArrayList.add(guide);
                categoryArrayList.add(general);
                categoryArrayList.add(frined);
                categoryArrayList.add(talk);
                categoryArrayList.add(pop);
                categoryArrayList.add(satellite);
                categoryArrayList.add(vessel);
                categoryArrayList.add(callcenter);

                // ArrayAdapter labels each row with toString(), and FAQ_Category returns its title
                // there. The single-choice row layout shows the checked state that setItemChecked
                // sets.
                final ArrayAdapter<FAQ_Category> categoryAdapter = new ArrayAdapter<>(this, R.layout.faq_category_list_item_single_choice, categoryArrayList);
                ListView categoryList = (ListView)convertView.findViewById(R.id.categoryList);

                categoryList.setAdapter(categoryAdapter);
                // Restores the previous choice as the checked row. The ListView's choice mode has
                // to come from the layout for this check mark to appear.
                categoryList.setItemChecked(selectItem, true);

                // Shows the dialog before the listeners are attached. Those listeners capture this
                // dialog instance and this adapter, so each opening of the dialog has its own set.
                final AlertDialog dialog = mBuilder.show();
                dialog.show();

                categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Closes the dialog, updates the label and the stored position, then
                            // rebuilds the list. If setData throws, the label and selectItem
                            // already show the new category while selectItemKey keeps the old
                            // code, and the error is recorded.
                            dialog.dismiss();
                            categoryTextView.setText(categoryAdapter.getItem(position).title);
                            selectItem = position;
                            setData(categoryAdapter.getItem(position).value);
                            selectItemKey = categoryAdapter.getItem(position).value;
                        }catch (Exception e) {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }
                    }
                });

                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing with the icon leaves the label, the selection and the list
                        // unchanged.
                        dialog.dismiss();
                    }
                });

            }
        } catch (Exception e) {
            // Errors from inflating the views or building the dialog are recorded, and no dialog
            // appears.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }


    /**
     * Attaches the row-tap handler once. It stays valid across later setData calls because the
     * ListView instance stays the same and the handler reads the current faqContentList field on
     * each tap.
     */
    private void setEvent() {
        try {
            faqListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    // 대기 중인 지연 스크롤이 있으면 취소
                    if(mHandler != null && mRunnable != null) {
                        // Cancels a scroll still waiting from an earlier tap, so a quick second
                        // tap does not jump back to the earlier row.
                        mHandler.removeCallbacks(mRunnable);
                    }

                    // The tapped position is used directly as an index into faqContentList. This
                    // relies on the rows being shown in that list's order.
                    final FAQBucketContent thisItem = faqContentList.get(position);

                    // The open state is saved before every item is closed, so exactly one row can
                    // be open afterwards, or none.
                    boolean isOpen = thisItem.isOpen;
                    for (FAQBucketContent item : faqContentList) {
                        item.isOpen = false;
                    }

                    // Toggle step. Tapping the open row leaves every row closed. Tapping a closed
                    // row opens it and closes any other row that was open.
                    if(isOpen) {
                        thisItem.isOpen = false;
                    }else {
                        thisItem.isOpen = true;
                    }

                    // Takes the adapter the ListView holds now, which is the one created by the
                    // latest setData. Redrawing it applies the new open states.
                    FAQListArrayAdapter adapter = (FAQListArrayAdapter) faqListView.getAdapter();
                    adapter.notifyDataSetChanged();

                    // Scrolling happens only when a row was opened. The scroll is done at once and
                    // again 200 ms later, so the position is applied again after the list has laid
                    // out the expanded row.
                    if(thisItem.isOpen) {
                        faqListView.setSelection(position);
                        mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                faqListView.setSelection(position);
                            }
                        };

                        // The no-argument Handler binds to the current thread's looper. This
                        // callback runs on the UI thread, so the delayed scroll also runs there. A
                        // new handler replaces the old reference on every opening tap.
                        mHandler = new Handler();
                        mHandler.postDelayed(mRunnable, 200); // 딜레이를 줌
                    }
                }
            });
        } catch (Exception e) {
            // An error while attaching the handler is recorded, and row taps then do nothing.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }


    /**
     * Header data for one FAQ row: its localized title, its one or two category codes in kind, and
     * idx, the entry's creation order (0 to 35). color starts at 0, and no code in this class sets
     * it again.
     */
    public class FAQBucket {
        public int        color;
        public String     title;
        public String[]   kind;
        public int        idx;

        public FAQBucket() {
            color       = 0;
        }
    }

    /**
     * Body data for one FAQ row. It holds either a layout resource (when useXmlTemplate is true)
     * or text content, optionally with an image. It also carries the same idx as its header and
     * the isOpen flag that the tap handler toggles.
     */
    public class FAQBucketContent {
        public boolean useXmlTemplate;
        public int     contentLayout;
        public String  content;
        public int     image;
        public int     idx;
        public boolean isOpen;

        /**
         * Unset bodies default to empty text, image 0, closed, and not template-based.
         * contentLayout keeps the int default 0 until makeFAQList sets it.
         */
        public FAQBucketContent() {
            useXmlTemplate   = false;
            content     = "";
            image       = 0;
            isOpen      = false;
        }
    }

    /**
     * One entry in the category dialog: title is the text shown on screen, and value is the code
     * passed to setData.
     */
    private class FAQ_Category {
        public String title;
        public String value;

        /**
         * ArrayAdapter calls this method to get each row's text, so the dialog shows the localized
         * title rather than the code.
         */
        @Override
        public String toString() {
            return title;
        }

    }
}
