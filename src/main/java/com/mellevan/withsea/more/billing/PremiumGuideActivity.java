/*
 * Shows the premium-mode guide as an HTML page in a WebView. onCreate sets the layout and back
 * title, then setView binds the WebView, then setData builds and loads the page. This order
 * matters because setData uses the bound view. The page is htmlHead, then an optional free-service
 * notice, then the Korean or English guide chosen by the member's language, then htmlTail. A
 * failure in any of these steps is wrapped in WSException and recorded by WSUtil.saveExceptionInfo
 * instead of being rethrown, so the activity stays open with whatever was loaded so far.
 */
package com.mellevan.withsea.more.billing;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.freeservice.FreeServiceModel;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.Date;

// 프리미엄 모드 안내를 보여주는 Activity
@PremiumChangeCant
public class PremiumGuideActivity extends WSAppCompatActivity {

    /**
     * Bound in setView and null until then; setData loads the generated page into it.
     */
    private WebView contents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout, view binding and data loading share one catch, so an exception in any step skips
        // the remaining steps and is only recorded, not shown to the user.
        try {
            setContentView(R.layout.more_billing_premium_guide_activity);
            setBackTitle(getString(R.string.label_product_manage));
            // Must run before setData, which calls methods on contents and would otherwise hit a
            // null field.
            setView();
            setData();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    /**
     * Rethrows lookup failures as WSException so that onCreate's catch records them; a missing id
     * gives null from findViewById rather than an exception here.
     */
    private void setView() throws WSException {
        try {
            contents = (WebView) findViewById(R.id.contents);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Assembles the page text and hands it to the WebView. The language is compared
     * case-insensitively with "KO": "ko" gives the Korean notice and guide, while "en" or any
     * other value gives the English ones. A non-numeric ENDDATE or a null language throws, ends in
     * the catch below, and leaves the page unloaded.
     */
    private void setData() throws WSException {
        try {
            FreeServiceModel fsm = FreeServiceModel.getFreeServiceModel();
            // Starts empty, so when there is no current free-service notice only the guide text
            // ends up in the page.
            String contentStr = "";
            String lang = MemberModel.getMemberInfoBySeq(WSUtil.getStatus(WSStatusTypeEnum.accountSeq)).getLANGUAGE();
            if (fsm != null) {
                // 종료일이 -1 이거나 아직 지나지 않았으면 무료 서비스 안내를 앞에 붙인다
                if (Long.parseLong(fsm.getENDDATE()) == -1 || Long.parseLong(fsm.getENDDATE()) > new Date().getTime()) {
                    // The end date is compared with Date.getTime(), so it is treated as epoch
                    // milliseconds, and any stored value below the current time drops the notice.
                    // Korean members get CONTENTS and everyone else gets CONTENTSENG.
                    if (lang.toUpperCase().equals("KO")) {
                        contentStr = fsm.getCONTENTS();
                    } else {
                        contentStr = fsm.getCONTENTSENG();
                    }
                }
            }

            // Uses the same language test as the notice, so the notice and the guide always appear
            // in the same language.
            if (lang.toUpperCase().equals("KO")) {
                contentStr += guideKor();
            } else {
                contentStr += guideEng();
            }

            // htmlHead leaves the box_div div open and htmlTail closes it, so all content sits
            // inside that div and takes its 13px justified text style.
            String html = htmlHead() + contentStr + htmlTail();

            // JavaScript is switched on for the whole page, including the free-service HTML taken
            // from the model.
            contents.getSettings().setJavaScriptEnabled(true);
            // The HTML is passed as a string with empty base and history URLs, so relative
            // references inside it have no base to resolve against.
            contents.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Returns true without inflating any menu resource, so the menu holds no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed here with no action, and every other item is left to the
        // superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens html, head and body and defines the shared CSS classes: line, box_div, heading12 to
     * heading15, bold and color05. It ends inside an open box_div div, so it must always be paired
     * with htmlTail.
     */
    public String htmlHead() {
        return "<html>\n" +
        "<head>\n" +
        "    <meta charset=\"UTF-8\">\n" +
        "    <style>\n" +
        "        .line {\n" +
        "            height: 1px;\n" +
        "            background: #3C9188;\n" +
        "            align: center;\n" +
        "            width: 100%;\n" +
        "            margin: auto;\n" +
        "        }\n" +
        "\n" +
        "        .box_div {\n" +
        "            font-family: sans-serif;\n" +
        "            font-size: 13px;\n" +
        "            text-align: justify\n" +
        "        }\n" +
        "\n" +
        "        .heading15 {\n" +
        "            font-size: 15px;\n" +
        "            font-weight: bold\n" +
        "        }\n" +
        "\n" +
        "        .heading14 {\n" +
        "            font-size: 14px;\n" +
        "            font-weight: bold\n" +
        "        }\n" +
        "\n" +
        "        .heading13 {\n" +
        "            font-size: 13px;\n" +
        "            font-weight: bold\n" +
        "        }\n" +
        "\n" +
        "        .heading12 {\n" +
        "            font-size: 12px;\n" +
        "            font-weight: bold\n" +
        "        }\n" +
        "\n" +
        "        .bold {\n" +
        "            font-weight: 900;\n" +
        "        }\n" +
        "\n" +
        "        .color05 {\n" +
        "            color: #ff6600;\n" +
        "        }\n" +
        "    </style>\n" +
        "</head>\n" +
        "<body>\n" +
        "    <div class=\"box_div\">";
    }

    /**
     * Closes the div, body and html opened by htmlHead, in reverse order.
     */
    public String htmlTail() {
        return "</div>\n" +
        "</body>\n" +
        "</html>";
    }

    /**
     * Korean guide fragment placed inside the body. It brings its own small, center and pad_left
     * classes and reuses bold and color05 from htmlHead. Its fourth list item leads into the
     * definition list that names the two limits of Premium Mode.
     */
    public String guideKor() {
        return "<style>\n" +
            "            .small {\n" +
            "                font-size: 5px;\n" +
            "                vertical-align: middle;\n" +
            "                display: inline-box\n" +
            "            }\n" +
            "\n" +
            "            .center {\n" +
            "                margin: auto;\n" +
            "                padding: 10px;\n" +
            "                text-align: center;\n" +
            "            }\n" +
            "\n" +
            "            .pad_left {\n" +
            "                padding-left: 10px\n" +
            "            }\n" +
            "        </style>\n" +
            "        <div style=\"font-size:13px;margin-top:15px;\">\n" +
            "            <p style=\"font-size:15px;\" class=\"center bold\">[ Withsea Premium Mode 는 ]</p>\n" +
            "            <p><span class=\"bold\">&#9674; &nbsp;Withsea Premium Mode는 통신량을 매우 적게 사용합니다</span></p>\n" +
            "            <ul type=\"square\" style=\"padding-left:10px;margin-left:10px\">\n" +
            "                <li>\n" +
            "                    Withsea Premium Mode는 <span class=\"color05 bold\">1 MB로 약 1,000여건의 톡</span>을 이용할 수 있습니다. General Mode 혹은 <span class=\"color05 bold\">Other SNS 대비약 1/50 ~ 1/100</span>의 통신량만을 소모합니다.\n" +
            "                </li>\n" +
            "                <br />\n" +
            "                <li>\n" +
            "                    Withsea Premium Mode는 통신량을 매우 적게 사용하므로 위성통신을 이용해야 하는 <span class=\"color05 bold\">선박이나 항공기에서 통신부담없이</span> 이용할 수 있습니다\n" +
            "                </li>\n" +
            "                <br />\n" +
            "                <li>\n" +
            "                    Withsea Premium Mode는 기존의 Withsea settop_box를 설치한 후 Withsea 서비스를 이용하는 Set top Mode와 달리, 선박이나 항공기의 통신 장비에서 간단한 설정만 하면 이용자는 Withsea 앱을 설치하고, 간편하게 이용할 수 있습니다\n" +
            "                </li>\n" +
            "                <br />\n" +
            "                <li>\n" +
            "                    Withsea Premium Mode에서는 General Mode와 달리\n" +
            "                </li>\n" +
            "            </ul>\n" +
            "            <dl style=\"padding-left:5px;margin-left:5px\">\n" +
            "                <dt>&#8658; 단체대화방을 지원하지 않습니다</dt>\n" +
            "                <dd style=\"text-indent: 0em;margin-left: 2em;\">Premium Mode로 전환 시 단체대화방에서 \"임시 방나가기\"가 처리되고 다시 General Mode로 전환 시 단체대화방 \"들어가기\"가 자동으로 처리됩니다</dd>\n" +
            "                <dt><br />&#8658; 사진 등 대용량 파일은 썸네일 크기로 송수신 됩니다</dt>\n" +
            "                <dd style=\"text-indent: 0em;margin-left: 2em;\">Premium Mode에서는 사진 송수신 시 사진을 썸네일로 전송한 후, 통신량 부담이 없는 3G, LTE, 5G 환경에서 General Mode로 전환 시 원본 사진을 자동으로 Update 해 줍니다</dd>\n" +
            "            </dl>\n" +
            "            <br />&#9674; 통신량에 부담이 없는 3G, LTE, 5G 환경에서는 General mode를 이용하기를 권장합니다\n" +
            "        </div>\n" +
            "        <br />\n" +
            "        <br />\n";
    }

    /**
     * English counterpart of guideKor, with the same style block and definition list; here the
     * bullet list has three items and the limits follow it directly.
     */
    public String guideEng() {
        return "<style>\n" +
            "            .small {\n" +
            "                font-size: 5px;\n" +
            "                vertical-align: middle;\n" +
            "                display: inline-box\n" +
            "            }\n" +
            "\n" +
            "            .center {\n" +
            "                margin: auto;\n" +
            "                padding: 10px;\n" +
            "                text-align: center;\n" +
            "            }\n" +
            "\n" +
            "            .pad_left {\n" +
            "                padding-left: 10px\n" +
            "            }\n" +
            "        </style>\n" +
            "        <div style=\"font-size:13px;margin-top:15px;\">\n" +
            "            <p style=\"font-size:15px;\" class=\"center bold\">[ About Withsea Premium Mode ]</p>\n" +
            "            <p><span class=\"bold\">&#9674; Withsea Premium mode uses very little traffic (without set-top box)</span></p>\n" +
            "            <ul type=\"square\" style=\"padding-left:10px;margin-left:10px\">\n" +
            "                <li>Withsea Premium mode is available <span class=\"color05 bold\">about 1,000 messages in 1 MB</span><br />- consumes <span class=\"color05 bold\">about 1/50 ~ 1/100 of data compared to other SNS </span>or General mode.</li>\n" +
            "                <br />\n" +
            "                <li>Withsea Premium mode uses very little traffic, so it can be <span class=\"color05 bold\">easily used by ships or aircraft using satellite communications</span></li>\n" +
            "                <br />\n" +
            "                <li>Withsea Premium mode is unlike Set top box mode, which uses after installing Withsea settop_box, Just a simple setup on a ship or aircraft's communications equipment Users can easily access after withsea App install.</li>\n" +
            "            </ul>\n" +
            "            <dl style=\"padding-left:5px;margin-left:5px\">\n" +
            "                <dt>&#8658; Withsea Premium mode does not support \"group chat rooms\u201d</dt>\n" +
            "                <dd style=\"text-indent: 0em;margin-left: 2em;\">When switching to Premium mode, temporarily \"leave group chat room\" When you switch back to General mode, the group chat room \"Enter\" is executed again.</dd>\n" +
            "                <dt><br />&#8658; With Withsea Premium mode, large files such as photos are transferred as thumbnails</dt>\n" +
            "                <dd style=\"text-indent: 0em;margin-left: 2em;\">In Premium mode, pictures are transferred as thumbnails, when switching to General mode in 3G, LTE, 5G environments, automatically updates the original picture</dd>\n" +
            "            </dl>\n" +
            "            <br />&#9674; In 3G, LTE, 5G environments where there is no communication burden, It is recommended to use General mode.\n" +
            "        </div>\n" +
            "        <br />\n" +
            "        <br />\n";
    }
}
