/*
 * Shows several cross-promotion ads in a GridView as popup type 1, with a close button; the dialog
 * window is stretched to fill the screen in both directions. The base class's onActivityCreated
 * fills the adapter created in onViewCreated through setupContent. In landscape, every ad sits in
 * one row. A global layout listener, guarded by the sized flag, then sets the column width from
 * the grid's measured height and widens the grid to fit all the columns. GameAdapter binds each
 * DisplayAd to a recycled row view, and its clicks go to the base class's openAd.
 */
package com.fendabex.adiscope.core.crosspromo.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fendabex.adiscope.core.model.cross.DisplayAd;
import com.fendabex.adiscope.core.model.cross.MoreGamesBanner;
import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.core.resource.ResourceIds;
import com.fendabex.adiscope.core.resource.ResourceUtil;

/**
 * {@link DialogFragment} subclass.
 */
public class MoreGamesDialog extends BaseCrossDialog {
    /**
     * Creates a new instance of MoreGamesDialog
     *
     * @param {@link MoreGamesBanner} shown in this dialog.
     * @return {@link MoreGamesDialog} instance.
     */
    public static MoreGamesDialog newInstance(MoreGamesBanner banner) {
        // The banner is passed under "data", the key onCreate reads back.
        MoreGamesDialog dialog = new MoreGamesDialog();
        Bundle args = new Bundle();
        args.putSerializable("data", banner);
        dialog.setArguments(args);

        return dialog;
    }

    private MoreGamesBanner banner;

    private ImageButton closeButton;
    private GridView gameGrid;
    private GameAdapter adapter;

    /**
     * Posting to the main looper delays icon squaring until after the ViewHolder is constructed; a
     * freshly inflated view still has a measured width of 0 at that point.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A global layout callback fires on every layout pass, and setLayoutParams triggers another
     * pass. The listener is never removed, so this flag alone keeps the resize from repeating.
     */
    private boolean sized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        banner = (MoreGamesBanner) args.getSerializable("data");
    }

    @Override
    public void onResume() {
        // super.onResume applies the base class's orientation-dependent size and resumes the
        // ImageLoader; the MATCH_PARENT values below then replace that size.
        super.onResume();

        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(lp);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.getLayoutResource(getActivity(), "nps_dialog_fragment_more_games");
    }

    @Override
    protected int getPopupType() {
        // 1 is the popup type reported to notifyClosed and notifyLeftApplication.
        return 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = (ImageButton) view.findViewById(ResourceIds.getIdResource(getActivity(), "ib_close"));

        gameGrid = (GridView) view.findViewById(ResourceIds.getIdResource(getActivity(), "gv_game"));

        // The adapter starts empty; setupContent fills it after onActivityCreated.
        adapter = new GameAdapter(getActivity());
        gameGrid.setAdapter(adapter);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // One column per ad puts all the ads in a single row in landscape.
            gameGrid.setNumColumns(banner.getDisplayAdList().size());

            gameGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!sized) {
                        // For example, a grid measured at 900 px with 120 dp converting to 240 px
                        // gives columnWidth 660; with 4 ads, the grid becomes 2640 px wide.
                        int gvMeasureHeight = gameGrid.getMeasuredHeight();
                        int toMinus = ResourceUtil.dpToPx(120.0f, getActivity().getResources());
                        int columnWidth = gvMeasureHeight - toMinus;

                        DebugLog.logDebug("moreGame gvMeasureHeight : " + gvMeasureHeight + ", toMinus : " + toMinus + ", columnWidth : " + columnWidth);

                        gameGrid.setColumnWidth(columnWidth);
                        // These are LinearLayout params, so the grid's parent must be a
                        // LinearLayout for them to take effect.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(banner.getDisplayAdList().size() * columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                        gameGrid.setLayoutParams(params);
                        // move to first item
                        gameGrid.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted so that the scroll resets to the first item after the
                                // resize has been laid out.
                                getView().findViewById(ResourceIds.getIdResource(getActivity(), "scroll_view")).scrollTo(0, 0);
                            }
                        });
                        // Set inside the branch so that later layout passes skip the resize.
                        sized = true;
                    }
                }
            });
        }
    }

    @Override
    protected void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void setupContent() {
        // addAll notifies the GridView, which then requests a view for each ad.
        adapter.addAll(banner.getDisplayAdList());
    }

    /**
     * Binds each DisplayAd to a row with an icon, a title and a go button; rows are reused through
     * a ViewHolder stored in the view's tag.
     */
    private class GameAdapter extends ArrayAdapter<DisplayAd> {
        protected final LayoutInflater inflater;
        private Context context;
        private DisplayImageOptions options;

        GameAdapter(Context ctx) {
            // getView is overridden, so ArrayAdapter never uses this layout id to inflate rows
            // itself.
            super(ctx, ResourceIds.getLayoutResource(ctx, "nps_list_item_game"));
            this.context = ctx;
            inflater = LayoutInflater.from(ctx);
            // These options are built per adapter instead of being static;
            // RoundedBitmapDisplayer(8) rounds the icon corners by 8 px.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(new RoundedBitmapDisplayer(8))
                    .build();
        }

        @Override
        public View getView(int pos, View cView, ViewGroup parent) {
            final DisplayAd ad = getItem(pos);
            ViewHolder holder;
            View view;
            // A new row gets a ViewHolder in its tag, and a recycled row reuses the one already
            // stored there.
            if (cView == null) {
                view = inflater.inflate(ResourceIds.getLayoutResource(context, "nps_list_item_game"), parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = cView;
                holder = (ViewHolder) cView.getTag();
            }

            if (ad != null) {
                // getImageUrl belongs to the enclosing dialog, so the URL follows the current
                // orientation. An empty URL makes the icon INVISIBLE, which keeps its space in the
                // row.
                String url = getImageUrl(ad);
                if (TextUtils.isEmpty(url)) {
                    holder.icon.setVisibility(View.INVISIBLE);
                } else {
                    holder.icon.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(url, holder.icon, options);
                }

                if (!TextUtils.isEmpty(ad.getTitle())) {
                    holder.title.setText(ad.getTitle());
                } else {
                    // The title is cleared explicitly so that a recycled row does not keep the
                    // previous ad's title.
                    holder.title.setText("");
                }

                // Without a link, all three listeners are cleared so that a recycled row cannot
                // open the previous ad. Clicks are enabled only when a link exists, even though
                // openAd tries the app and the market page before the link.
                if (TextUtils.isEmpty(ad.getLink())) {
                    holder.goButton.setVisibility(View.INVISIBLE);
                    holder.icon.setOnClickListener(null);
                    holder.title.setOnClickListener(null);
                    holder.goButton.setOnClickListener(null);
                } else {
                    holder.goButton.setVisibility(View.VISIBLE);

                    // ad is final, so each listener opens the ad bound at this position.
                    holder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAd(ad);
                        }
                    });
                    holder.title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAd(ad);
                        }
                    });
                    holder.goButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openAd(ad);
                        }
                    });
                }
            }

            return view;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
            TextView goButton;

            ViewHolder(View view) {
                // Ids are resolved through the enclosing fragment's activity.
                icon = (ImageView) view.findViewById(ResourceIds.getIdResource(getActivity(), "iv_icon"));
                title = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "tv_name"));
                goButton = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "ib_go"));
                makeIconSquare();
            }

            private void makeIconSquare() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sets the height to the measured width, making the icon square.
                        icon.getLayoutParams().height = icon.getMeasuredWidth();
                        icon.requestLayout();
                    }
                });
            }
        }
    }
}
