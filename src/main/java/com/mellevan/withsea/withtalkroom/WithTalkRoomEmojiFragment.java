/*
 * Shows an emoji picker: six tab buttons sit above a pager whose six pages each lay out one
 * code-point list as a grid of buttons. Tapping a grid button inserts that emoji at the cursor of
 * the EditText passed in through setEmojiEditText. onCreateView inflates the layout. onViewCreated
 * labels each tab with the first emoji of its list, wires tabs to pager positions 0 to 5 and
 * installs the adapter. The adapter reads listbox by page position, so tab order, page order and
 * list order must stay aligned. Setup exceptions are logged through WSUtil instead of being
 * thrown.
 */
package com.mellevan.withsea.withtalkroom;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.List;

public class WithTalkRoomEmojiFragment extends Fragment {

    /**
     * Tab buttons in page order; setColor keeps exactly one of them highlighted.
     */
    private Button tabButton1, tabButton2, tabButton3, tabButton4, tabButton5, tabButton6;

    private WithTalkRoomEmojiPager mViewPager;
    /**
     * Target for inserted emoji. It must be set before any grid button is tapped, because the
     * click handler uses it without a null check.
     */
    private EditText emojiEditText;

    public void setEmojiEditText(EditText emojiEditText) {
        this.emojiEditText = emojiEditText;
    }



    /**
     * Each entry is a Unicode code point that Character.toChars turns into text, so values above
     * 0xFFFF become a two-char surrogate pair. Element 0 also serves as this list's tab label.
     */
    private int[] emojiList1 = {128513, 128514, 128515, 128516, 128517, 128518, 128521, 128522, 128523, 128525, 128536,
            128538, 128527, 128547, 128549, 128554, 128555, 128524, 128540, 128541, 128530, 128531, 128532, 128534,
            128567, 128562, 128542, 128548, 128546, 128557, 128552, 128553, 128560, 128561, 128563, 128565, 128545,
            128544, 128127
    };
    private int[] emojiList2 =  {128170, 128072, 128073, 128070, 128071, 9996, 9994, 9995, 128074, 128076, 128077, 128078,
            128075, 128079, 128080, 9997, 128133, 128099, 128064, 128066, 128067, 128069, 128068, 128139, 128152, 10084,
            128147, 128148, 128149, 128150, 128151, 128153, 128154, 128155, 128156, 128157, 128158, 128159, 10083,
            128140, 128167, 128164, 128162, 128163, 128165, 128166, 128168, 128171, 128172, 128083, 128084, 128085,
            128086, 128087, 128088, 128089, 128090, 128091, 128092, 128093, 127890, 128094, 128095, 128096, 128097,
            128098, 128081, 128082, 127913, 128132, 128141, 128142
    };

    private int[] emojiList3 = {128053, 128584, 128585, 128586, 128018, 128054, 128041, 128058, 128049, 128568, 128569,
            128570, 128571, 128572, 128573, 128574, 128575, 128576, 128047, 128052, 128014, 128046, 128055, 128023,
            128061, 128017, 128043, 128024, 128045, 128057, 128048, 128059, 128040, 128060, 128062, 128020, 128035,
            128036, 128037, 128038, 128039, 128056, 128034, 128013, 128050, 128051, 128044, 128031, 128032, 128033,
            128025, 128026, 128012, 128027, 128028, 128029, 128030
    };

    private int[] emojiList4 = {128144, 127800, 128174, 127801, 127802, 127803, 127804, 127799, 127793, 127796, 127797,
            127806, 127807, 127808, 127809, 127810, 127811, 127815, 127816, 127817, 127818, 127820, 127821, 127822,
            127823, 127825, 127826, 127827, 127813, 127814, 127805, 127812, 127792, 127838, 127830, 127831, 127828,
            127839, 127829, 127858, 127857, 127832, 127833, 127834, 127835, 127836, 127837, 127840, 127842, 127843,
            127844, 127845, 127841, 127846, 127847, 127848, 127849, 127850, 127874, 127856, 127851, 127852, 127853,
            127854, 127855
    };

    private int[] emojiList5 = {127759, 127755, 128507, 127968, 127969, 9962, 127970, 127971, 127973, 127974, 127976, 127977,
            127978, 127979, 127980, 127981, 127983, 127984, 128146, 128508, 128509, 128510, 9970, 9978, 127745, 127747,
            127748, 127749, 127750, 127751, 127753, 127754, 9832, 128511, 127756, 127904, 127905, 127906, 128136,
            127914, 127917, 127912, 127920, 128643, 128644, 128645, 128647, 128649, 128652, 128655, 128657, 128658,
            128659, 128661, 128663, 128665, 128666, 128690, 9981, 128680
    };

    private int[] emojiList6 = {8987, 9203, 8986, 9200, 128347, 128336, 128337, 128338, 128339, 128340, 128341, 128342,
            128343, 128344, 128345, 128346, 9800, 9801, 9802, 9803, 9804, 9805, 9806, 9807, 9808, 9809, 9810, 9811,
            9934, 9800, 9801, 9802, 9803, 9804, 9805, 9806, 9807, 9808, 9809, 9810, 9811, 9934
    };

    /**
     * Index i feeds pager page i and tab button i+1. getCount returns a fixed 6, so adding or
     * removing a list needs a matching count and tab button.
     */
    List<int[]> listbox = new ArrayList<>();

    {
        // This instance initializer runs after the field initializers above it, so every array is
        // already assigned when it is added.
        listbox.add(emojiList1);
        listbox.add(emojiList2);
        listbox.add(emojiList3);
        listbox.add(emojiList4);
        listbox.add(emojiList5);
        listbox.add(emojiList6);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            // If inflation fails, the error is logged and null is returned, so the fragment gets
            // no view and onViewCreated is not called.
            v = inflater.inflate(R.layout.withtalkroom_emoji_layout_fragment, container, false);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            tabButton1 = (Button) view.findViewById(R.id.btn_a);
            // Character.toChars throws IllegalArgumentException for an invalid code point; the
            // catch below would then skip the rest of the setup, including the pager adapter.
            tabButton1.setText(new String(Character.toChars(emojiList1[0])));
            tabButton2 = (Button) view.findViewById(R.id.btn_b);
            tabButton2.setText(new String(Character.toChars(emojiList2[0])));
            tabButton3 = (Button) view.findViewById(R.id.btn_c);
            tabButton3.setText(new String(Character.toChars(emojiList3[0])));
            tabButton4 = (Button) view.findViewById(R.id.btn_d);
            tabButton4.setText(new String(Character.toChars(emojiList4[0])));
            tabButton5 = (Button) view.findViewById(R.id.btn_e);
            tabButton5.setText(new String(Character.toChars(emojiList5[0])));
            tabButton6 = (Button) view.findViewById(R.id.btn_f);
            tabButton6.setText(new String(Character.toChars(emojiList6[0])));

            // The first tab starts highlighted to match the pager's initial page 0.
            tabButton1.setBackgroundColor(Color.parseColor("#e1e4e9"));

            tabButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mViewPager is assigned further down in this method, but these listeners only
                    // run on taps after the method has returned.
                    mViewPager.setCurrentItem(0);
                    setColor(v);
                }
            });
            tabButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(1);
                    setColor(v);
                }
            });
            tabButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(2);
                    setColor(v);
                }
            });
            tabButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(3);
                    setColor(v);
                }
            });
            tabButton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(4);
                    setColor(v);
                }
            });
            tabButton6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(5);
                    setColor(v);
                }
            });

            // If the emojipager view is not this type, the ClassCastException is logged and the
            // pager is left without an adapter.
            mViewPager = (WithTalkRoomEmojiPager) view.findViewById(R.id.emojipager);
            // Keeps one page on each side alive; pages further away are removed through
            // destroyItem and rebuilt by instantiateItem when revisited.
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setAdapter(new EmojiPagerAdapter());
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Resets all six tabs to the unselected grey, then highlights the view passed in, which should
     * be one of the tab buttons. No page-change listener is registered here, so the highlight only
     * changes on tab taps, not on swipes.
     */
    public void setColor(View v) {
        tabButton1.setBackgroundColor(Color.parseColor("#F6F6F6"));
        tabButton2.setBackgroundColor(Color.parseColor("#F6F6F6"));
        tabButton3.setBackgroundColor(Color.parseColor("#F6F6F6"));
        tabButton4.setBackgroundColor(Color.parseColor("#F6F6F6"));
        tabButton5.setBackgroundColor(Color.parseColor("#F6F6F6"));
        tabButton6.setBackgroundColor(Color.parseColor("#F6F6F6"));
        v.setBackgroundColor(Color.parseColor("#e1e4e9"));
    }


    class EmojiPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Must equal listbox.size(); a position past the last list would make listbox.get
            // throw in instantiateItem.
            return 6;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return (o == view);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Stays empty for positions outside 0 to 5, or if the resource lookup throws, for
            // example when the fragment is not attached.
            String retvalue = "";
            try {
                switch (position) {
                    case 0:
                        retvalue = getResources().getString(R.string.title_activity_friend_list);
                        break;
                    case 1:
                        retvalue = getResources().getString(R.string.title_activity_withtalk);
                        break;
                    case 2:
                        retvalue = getResources().getString(R.string.title_activity_friend_list);
                        break;
                    case 3:
                        retvalue = getResources().getString(R.string.title_activity_withpop);
                        break;
                    case 4:
                        retvalue = getResources().getString(R.string.title_activity_withpop);
                        break;
                    case 5:
                        retvalue = getResources().getString(R.string.title_activity_withpop);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return retvalue;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;

            try {
                // Page and rows are inflated with attachToRoot false and then added explicitly,
                // rows to ll and the page to the container.
                View v = getActivity().getLayoutInflater().inflate(R.layout.withtalkroom_emoji_content, container, false);

                LinearLayout ll = (LinearLayout) v.findViewById(R.id.emoji_content);
                int[] listint = listbox.get(position);
                int rowidx = 0;
                // Held as a double so the division keeps its fraction for Math.ceil; integer
                // division would drop a partial last row. For example, list 1 has 39 entries: 39 /
                // 7 = 5.57, which gives 6 rows, the last holding 4.
                double listintlength = listint.length;

                // 7 emojis per row
                int rownum = (int) Math.ceil(listintlength / 7);

                while (rowidx < rownum) {
                    // The row layout must hold at least 7 Button children, since getChildAt(cidx)
                    // is cast to Button for cidx 0 to 6. Unfilled slots keep the layout's own
                    // visibility; filled ones are made VISIBLE.
                    LinearLayout row = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.withtalkroom_emoji_row, ll, false);
                    int cidx = 0;
                    while (cidx < 7) {
                        // Stops once the flat index passes the end of the list. In the last row of
                        // list 1 (rowidx 5), indexes 35 to 38 are filled, then cidx 4 gives
                        // 5*7+4+1 = 40 > 39 and the loop breaks.
                        if ((rowidx * 7) + cidx + 1 > listint.length) {
                            break;
                        }
                        final int icon = listint[(rowidx * 7) + (cidx)];


                        final Button btn = (Button) row.getChildAt(cidx);
                        btn.setText(new String(Character.toChars(icon)));
                        btn.setTextSize(22);
                        btn.setVisibility(View.VISIBLE);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                int selection = emojiEditText.getSelectionStart();
                                emojiEditText.getText().insert(selection, btn.getText());
                                // Moves the cursor past the inserted text, whose length is 2 for a
                                // surrogate-pair emoji and 1 for one below 0xFFFF, such as 9996.
                                emojiEditText.setSelection(selection + btn.getText().length());
                            }
                        });
                        cidx++;
                    }
                    ll.addView(row);
                    rowidx++;
                }

                view = v;
                // The page is added to the container and returned as its key. On an exception
                // nothing is added and null is returned.
                container.addView(view);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the page view returned by instantiateItem, so removing it undoes that
            // method's addView.
            container.removeView((View) object);
        }

    }


}
