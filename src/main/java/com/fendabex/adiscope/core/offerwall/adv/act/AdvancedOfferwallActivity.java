/*
 * Runs the advanced offerwall screen: an offerwall tab and a history tab, each with three submenu
 * entries whose view tags are also the tags of the fragments they show. On creation it issues
 * three requests (sponsorships, offerwall campaigns, user history). Each callback filters its
 * response by ad type and calls onLoadFinished, which, after the third call, merges the data into
 * display lists that the fragments read through the public getters. Code outside this class fills
 * the static pending-item and refresh-count fields, and onResume consumes them to update the
 * detail fragments or reload the history. TabMenuController tracks the visible submenu, and
 * ContentSwitcher adds or shows the fragment for a tag.
 */
package com.fendabex.adiscope.core.offerwall.adv.act;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.model.adv.AdType;
import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallInfo;
import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.model.adv.AdvancedSponsorship;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.model.adv.UserHistory;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.offerwall.adv.list.AbstractOfferwallDetailFragment;
import com.fendabex.adiscope.core.offerwall.adv.list.CompletedOfferwallFragment;
import com.fendabex.adiscope.core.offerwall.adv.list.HistoryCompletedFragment;
import com.fendabex.adiscope.core.offerwall.adv.list.HistoryHelpFragment;
import com.fendabex.adiscope.core.offerwall.adv.list.HistoryOngoingFragment;
import com.fendabex.adiscope.core.offerwall.adv.list.OngoingOfferwallFragment;
import com.fendabex.adiscope.core.offerwall.adv.list.AdvancedOfferwallListFragment;
import com.fendabex.adiscope.core.offerwall.adv.widget.ImageCache;
import com.fendabex.adiscope.core.offerwall.adv.widget.SubmenuItemView;
import com.fendabex.adiscope.core.offerwall.adv.widget.ThemeManager;
import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.core.resource.DeviceUtil;
import com.fendabex.adiscope.core.resource.ResourceIds;
import com.fendabex.adiscope.core.support.v4.app.Fragment;
import com.fendabex.adiscope.core.support.v4.app.FragmentActivity;
import com.fendabex.adiscope.core.support.v4.app.FragmentManager;
import com.fendabex.adiscope.core.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancedOfferwallActivity extends FragmentActivity implements
    View.OnClickListener {

  /**
   * Both helpers are created in onCreate only when the activity goes on to load; on the
   * early-finish paths they stay null, which is why onResume checks contentSwitcher for null.
   */
  ContentSwitcher contentSwitcher;
  TabMenuController tabMenuController;

  /**
   * Set true in onCreate and false in onDestroy; onLoadFinished checks it so that a response
   * arriving after destruction builds no UI.
   */
  private boolean active;
  /**
   * Defaults to true and is overridden by the BUNDLE_MONETIZED extra; when false, mergeCampaigns
   * adds no offerwall campaigns, so only sponsorship candidates fill offerwallList and cpaList.
   */
  private boolean monetized = true;
  /**
   * One count per initial request: loadAll sets it to 3 and onLoadFinished decrements it on
   * success and failure alike.
   */
  private int pendingLoadCount;
  /**
   * Static, so incrementRefreshCount can be called without an instance; refreshHistoryIfNeeded
   * reads it and then resets it to 0.
   */
  private static int pendingRefreshCount = 0;

  /**
   * Static and set only from the intent extras, so an intent without extras leaves the value from
   * an earlier instance in place; onCreate finishes when it is empty.
   */
  private static String unitId;

  private View loadingView;

  private View offerwallTabView;
  private View historyTabView;

  /**
   * The three response bodies, already filtered by their load callbacks; mergeCampaigns and
   * loadUserHistory rebuild the display lists from them.
   */
  private AdvancedSponsorship sponsorship;
  private AdvancedOfferwallInfo offerwallInfo;
  private UserHistory userHistory;

  // display
  private List<SponsorshipItem> sponsorshipList = new ArrayList<>();
  /**
   * CPI/CPE campaigns plus CPI/CPE sponsorships wrapped as AdvancedOfferwallItem, sorted by reward
   * with the highest first.
   */
  private List<AdvancedOfferwallItem> offerwallList = new ArrayList<>();
  /**
   * CPA campaigns plus wrapped CPA sponsorships, sorted the same way as offerwallList.
   */
  private List<AdvancedOfferwallItem> cpaList = new ArrayList<>();
  /**
   * After mergeCampaigns this refers to the history response's own list object, not a copy;
   * loadUserHistory replaces it with a new list. Sorted by attend time, newest first.
   */
  private List<CampaignDone> attendedList = new ArrayList<>();
  /**
   * Managed like attendedList, but sorted by done time, newest first.
   */
  private List<CampaignDone> doneList = new ArrayList<>();

  /**
   * Static, so one cache is shared by every instance of this activity.
   */
  public static ImageCache imageCache = new ImageCache();

  /**
   * Static hand-off slots filled through the setters below and consumed and cleared by
   * applyPendingItem when the activity resumes.
   */
  public static AdvancedOfferwallItem pendingOfferwallItem;
  public static SponsorshipItem pendingSponsorshipItem;

  /**
   * Example: two calls before a resume leave the count at 2; a single history reload follows, and
   * the count drops back to 0.
   */
  public static void incrementRefreshCount() {
    pendingRefreshCount ++;
  }

  public static void setPendingOfferwallItem(AdvancedOfferwallItem item) {
    pendingOfferwallItem = item;
  }

  public static void setPendingSponsorshipItem(SponsorshipItem item) {
    pendingSponsorshipItem = item;
  }

  /**
   * Removes the pending offerwall item's group from offerwallList and cpaList, then hands the item
   * to every attached offerwall detail fragment through showItem. When a sponsorship item is
   * pending, its wrapped form replaces the offerwall item as the one that is shown.
   */
  public void applyPendingItem() {
    if (pendingSponsorshipItem != null || pendingOfferwallItem != null) {
      if (null != pendingOfferwallItem) {
        for (AdvancedOfferwallItem item : offerwallList) {
          // Only the first matching group id is removed, and the break is required: removing an
          // element inside a for-each and then continuing would throw
          // ConcurrentModificationException.
          if (item.getGroupId() == pendingOfferwallItem.getGroupId()) {
            offerwallList.remove(item);
            break;
          }
        }

        for (AdvancedOfferwallItem item : cpaList) {
          if (item.getGroupId() == pendingOfferwallItem.getGroupId()) {
            cpaList.remove(item);
            break;
          }
        }
      }

      // This runs after the group-id removal, so the removal used the offerwall item while the
      // fragments receive the wrapped sponsorship item.
      if (null != pendingSponsorshipItem) {
        pendingOfferwallItem = new AdvancedOfferwallItem(pendingSponsorshipItem);
      }

      FragmentManager fragmentManager = getSupportFragmentManager();
      List<Fragment> fragments = fragmentManager.getFragments();

      if(null != fragments && fragments.size() > 0) {
        for (int i = 0; i < fragments.size(); i ++) {

          Fragment fragment = fragments.get(i);
          // Fragment tags are the content tags given in ContentSwitcher.showContent. Only
          // fragments created so far appear in this list, so a submenu never opened receives
          // nothing.
          if(fragment.getTag().equals("VIEW_RECOMMEND")
              || fragment.getTag().equals("VIEW_INSTALL")
              || fragment.getTag().equals("VIEW_EVENT")){
            ((AbstractOfferwallDetailFragment)fragment).showItem(pendingOfferwallItem);
          }
        }
      }
      // Cleared so that a later resume does not show the same item again.
      pendingOfferwallItem = null;
      pendingSponsorshipItem = null;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without an activity registered in AdiscopeManager the screen closes before any view or
    // helper is created.
    if (!AdiscopeManager.getInstance().hasActivity()) {
      finish();
    } else {
      active = true;

      contentSwitcher = new ContentSwitcher(this);
      tabMenuController = new TabMenuController(this);

      if(getIntent() != null && getIntent().getExtras() != null) {
        monetized = getIntent().getBooleanExtra("BUNDLE_MONETIZED", true);
        unitId = getIntent().getStringExtra("BUNDLE_UNIT_ID");
      }
      // An empty unit id also closes the screen before any view is inflated or any request is
      // sent.
      if(TextUtils.isEmpty(unitId)) {
        finish();
      } else {
        // initViews must run before loadAll, because loadAll shows loadingView, which initViews
        // finds; tabMenuController must already exist, because initViews calls setupMenus.
        initViews();
        loadAll();
        applyStatusBarColor(this);
      }
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    active = false;
  }

  /**
   * The pending item is applied first. The history is reloaded only while a history submenu is on
   * screen; otherwise the count is kept until the history tab is clicked.
   */
  @Override protected void onResume() {
    super.onResume();

    applyPendingItem();
    if (null != contentSwitcher && pendingRefreshCount > 0) {
      switch (contentSwitcher.getCurrentContent()) {
        case "VIEW_ONGOING":
        case "VIEW_COMPLETE":
        case "VIEW_HELP":
          refreshHistoryIfNeeded();
          break;
      }
    }
  }

  /**
   * Click tags are set in initViews and addMenuItem. Submenu tags equal the fragment tags, so each
   * one is passed straight to selectContent; unknown or empty tags are ignored.
   */
  @Override public void onClick(View v) {
    String tag = (String) v.getTag();
    if (!TextUtils.isEmpty(tag)) {
      switch (tag) {
        case "TAG_CLOSE":
          finish();
          break;
        case "TAG_TAB_OFFERWALL":
          switchTab(tag);
          break;
        case "TAG_TAB_HISTORY":
          switchTab(tag);
          // The tab is switched first, so the history content is selected before the reload, whose
          // callback then refreshes the ongoing and complete fragments.
          refreshHistoryIfNeeded();
          break;
        case "VIEW_RECOMMEND":
          tabMenuController.checkMenuItem(v);
          selectContent(tag);
          break;
        case "VIEW_INSTALL":
          tabMenuController.checkMenuItem(v);
          selectContent(tag);
          break;
        case "VIEW_EVENT":
          tabMenuController.checkMenuItem(v);
          selectContent(tag);
          break;
        case "VIEW_ONGOING":
          tabMenuController.checkMenuItem(v);
          selectContent(tag);
          break;
        case "VIEW_COMPLETE":
          tabMenuController.checkMenuItem(v);
          selectContent(tag);
          break;
        case "VIEW_HELP":
          tabMenuController.checkMenuItem(v);
          selectContent(tag);
          break;
      }
    }
  }

  /**
   * Only on API 21 and higher: FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for
   * setStatusBarColor to take effect, and the colour matches the menu bar's base colour.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void applyStatusBarColor(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = activity.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ThemeManager.getBaseColor(this));
    }
  }

  /**
   * Restyles the tab headers and swaps the submenu; any tag other than the two tab tags does
   * nothing.
   */
  private void switchTab(String tag) {
    if (tag.equals("TAG_TAB_OFFERWALL")) {
      styleOfferwallTab();
      tabMenuController.showOfferwallMenu();
    } else if (tag.equals("TAG_TAB_HISTORY")) {
      styleHistoryTab();
      tabMenuController.showHistoryMenu();
    }
  }

  /**
   * The selected tab gets its normal icon and the title colour, and the other tab gets its
   * "_reverse" icon and the disabled colour; styleHistoryTab applies the mirror image.
   */
  private void styleOfferwallTab() {
    findViewById(ResourceIds.getIdResource(this,
        "view_offerwall")).setBackgroundResource(
        ThemeManager.getThemeResourceId(this, "_ic_offerwall"));
    findViewById(ResourceIds.getIdResource(this,
        "view_history")).setBackgroundResource(
        ThemeManager.getThemeResourceId(this, "_ic_history_reverse"));

    ((TextView) findViewById(ResourceIds.getIdResource(this,
        "tv_offerwall_menu"))).setTextColor(ThemeManager.getThemeColor(this, "_title_color"));
    ((TextView) findViewById(ResourceIds.getIdResource(this,
        "tv_history_menu"))).setTextColor(
        ThemeManager.getThemeColor(this, "_title_disable_color"));
  }

  private void styleHistoryTab() {
    findViewById(ResourceIds.getIdResource(this,
        "view_offerwall")).setBackgroundResource(
        ThemeManager.getThemeResourceId(this, "_ic_offerwall_reverse"));
    findViewById(ResourceIds.getIdResource(this,
        "view_history")).setBackgroundResource(
        ThemeManager.getThemeResourceId(this, "_ic_history"));

    ((TextView) findViewById(ResourceIds.getIdResource(this,
        "tv_offerwall_menu"))).setTextColor(
        ThemeManager.getThemeColor(this, "_title_disable_color"));
    ((TextView) findViewById(ResourceIds.getIdResource(this,
        "tv_history_menu"))).setTextColor(ThemeManager.getThemeColor(this, "_title_color"));
  }

  /**
   * The layout and view ids are looked up by name through ResourceIds. Both close buttons, on the
   * main bar and on the loading overlay, carry TAG_CLOSE, so the screen can be closed while the
   * requests are still running. Both tab titles start in the title colour until onLoadFinished
   * calls switchTab.
   */
  private void initViews() {
    setContentView(ResourceIds.getLayoutResource(getApplication(),
        "nps_activity_advanced_offerwall"));

    loadingView = findViewById(ResourceIds.getIdResource(this, "layout_loading"));

    findViewById(ResourceIds.getIdResource(this,
        "layout_main_menu")).setBackgroundColor(ThemeManager.getBaseColor(this));

    ((TextView) findViewById(ResourceIds.getIdResource(this,
        "tv_offerwall_menu"))).setTextColor(ThemeManager.getThemeColor(this, "_title_color"));
    ((TextView) findViewById(ResourceIds.getIdResource(this,
        "tv_history_menu"))).setTextColor(ThemeManager.getThemeColor(this, "_title_color"));

    offerwallTabView = findViewById(ResourceIds.getIdResource(this, "layout_offerwall"));
    offerwallTabView.setTag("TAG_TAB_OFFERWALL");
    offerwallTabView.setOnClickListener(this);

    historyTabView = findViewById(ResourceIds.getIdResource(this, "layout_history"));
    historyTabView.setTag("TAG_TAB_HISTORY");
    historyTabView.setOnClickListener(this);

    View closeImageView = findViewById(ResourceIds.getIdResource(this, "iv_close"));
    closeImageView.setTag("TAG_CLOSE");
    closeImageView.setOnClickListener(this);

    closeImageView = findViewById(ResourceIds.getIdResource(this, "iv_loading_close"));
    closeImageView.setTag("TAG_CLOSE");
    closeImageView.setOnClickListener(this);

    tabMenuController.setupMenus();
  }

  /**
   * Used by the history reload; the initial load shows and hides loadingView directly.
   */
  private void setLoading(boolean show) {
    loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * Called from outside this class to jump to a history submenu: it restyles the header and checks
   * and shows the entry. Other tags are ignored, and no history reload is started here.
   */
  public void selectHistoryView(String tag) {
    switch (tag) {
      case "VIEW_ONGOING":
        styleHistoryTab();
        tabMenuController.selectMenu("VIEW_ONGOING");
        break;
      case "VIEW_COMPLETE":
        styleHistoryTab();
        tabMenuController.selectMenu("VIEW_COMPLETE");
        break;
    }
  }

  // called once per initial request; the content is built after the last one returns
  private void onLoadFinished() {
    // Example: after loadAll the count is 3; the first two callbacks bring it to 2 and then 1, and
    // only the third, at 0, builds the UI.
    pendingLoadCount--;
    if (pendingLoadCount == 0 && active) {
      // Styles the offerwall header; showOfferwallMenu does nothing here, because setupMenus
      // already made the offerwall menu current.
      switchTab("TAG_TAB_OFFERWALL");
      // The lists must be merged before any fragment loads its content from the getters.
      mergeCampaigns();

      selectContent("VIEW_RECOMMEND");

      FragmentManager fragmentManager = getSupportFragmentManager();
      List<Fragment> fragments = fragmentManager.getFragments();

      if(null != fragments && fragments.size() > 0) {
        for (int i = 0; i < fragments.size(); i ++) {

          Fragment fragment = fragments.get(i);
          // Every attached detail fragment reloads from the freshly merged lists, whatever its
          // tag.
          if(fragment instanceof AbstractOfferwallDetailFragment){
            ((AbstractOfferwallDetailFragment)fragment).loadContent();
          }
        }
      }

      loadingView.setVisibility(View.GONE);
    }
  }

  private void selectContent(String tag) {
    contentSwitcher.showContent(tag);
  }

  /**
   * Builds the display lists from the three responses. Attended entries are marked valid when
   * their item is still offered and are taken out of the available sets; done entries are removed
   * entirely. Example: sponsorship items 1, 2 and 3, with 1 attended and 2 done, give
   * sponsorshipList [1, 3] and leave only 3 as an available candidate. Campaign groups 10, 11 and
   * 12, with 10 attended and 11 done, mark 10 valid and leave 12 available. The lists are not
   * cleared here; loadAll clears them.
   */
  private void mergeCampaigns() {
    // collect done lists
    if (null != userHistory) {
      if (null != userHistory.getAttendOfferwallList()) {
        // The field now refers to the response's list itself, so the filtering done in loadHistory
        // carries over.
        attendedList = userHistory.getAttendOfferwallList();
      }

      if (null != userHistory.getDoneOfferwallList()) {
        doneList = userHistory.getDoneOfferwallList();
      }
    }

    // enumerate sponsorships
    Map<Integer, SponsorshipItem> sponsorshipItemMap = new HashMap<>();
    // Holds the same items as sponsorshipItemMap, but attended items are also removed from it, so
    // it ends up holding the items neither attended nor done.
    Map<Integer, SponsorshipItem> ongoingSponsorshipMap = new HashMap<>();

    if (null != sponsorship && null != sponsorship.getItems()) {
      for (SponsorshipItem item : sponsorship.getItems()) {
        sponsorshipItemMap.put(item.getItemId(), item);
        ongoingSponsorshipMap.put(item.getItemId(), item);
      }
    }

    // enumerate offerwalls
    Map<Integer, AdvancedOfferwallItem> campaignMap = new HashMap<>();

    if (null != offerwallInfo && null != offerwallInfo.getCampaignList()) {
      for (AdvancedOfferwallItem item : offerwallInfo.getCampaignList()) {
        // Keyed by group id, so a later campaign with a repeated group id replaces the earlier
        // one.
        campaignMap.put(item.getGroupId(), item);
      }
    }

    // collect attended offerwalls
    for (CampaignDone campaign : attendedList) {
      // A sponsorship entry is valid while its item is still offered, and it is dropped from the
      // available set whether valid or not.
      if (null != campaign.getSponsorshipItem()) {
        if (sponsorshipItemMap.containsKey(campaign.getSponsorshipItem().getItemId())) {
          campaign.setValid(true);
        }
        ongoingSponsorshipMap.remove(campaign.getSponsorshipItem().getItemId());
      } else {
        // remove returns non-null only when the group is still offered; because it removes the
        // group, a second attended entry with the same group id stays unmarked.
        if (null != campaignMap.remove(campaign.getGroupId())) {
          campaign.setValid(true);
        }
      }
    }

    // remove done offerwalls
    for (CampaignDone campaign : doneList) {
      // Requires a sponsorship-typed done entry to carry a sponsorship item, since its item id is
      // read here.
      if (AdType.isSponsorship(campaign.getAdType())) {
        sponsorshipItemMap.remove(campaign.getSponsorshipItem().getItemId());
        ongoingSponsorshipMap.remove(campaign.getSponsorshipItem().getItemId());
      } else {
        campaignMap.remove(campaign.getGroupId());
      }
    }

    // collects ongoing sponsorships
    if (null != sponsorship && null != sponsorship.getItems()) {
      // Iterates the server's item list rather than the map, so sponsorshipList keeps the server
      // order. Attended but not finished items stay in it.
      for (SponsorshipItem item : sponsorship.getItems()) {
        if (sponsorshipItemMap.containsKey(item.getItemId())) {
          sponsorshipList.add(item);
        }
      }
    }

    // Copied out of the map before the offerwall campaigns are processed, so it holds only items
    // neither attended nor done.
    List<SponsorshipItem> sponsorshipCandidate = new ArrayList<>();
    sponsorshipCandidate.addAll(ongoingSponsorshipMap.values());

    // collects ongoing offerwalls
    if (monetized) {
      // Campaigns whose type is neither CPI/CPE nor CPA are left out of both lists.
      for (AdvancedOfferwallItem item : campaignMap.values()) {
        if (AdType.isOfferwallCPI_E(item.getAdType())) { // cpi, cpe
          if (AdType.isOfferwallCPI(item.getAdType())) {
            // For plain CPI only, an app already installed on the device is skipped; CPE campaigns
            // are kept even when installed.
            if (DeviceUtil.isPackageInstalled(this, item.getPackageName())) {
              DebugLog.logDebug("skip installed app : " + item.getPackageName());
              continue;
            }
          }
          offerwallList.add(item);
        } else if (AdType.isOfferwallCPA(item.getAdType())) { // cpa
          cpaList.add(item);
        }
      }
    }

    // Sponsorship candidates are wrapped as AdvancedOfferwallItem and split by type into the same
    // two lists, whatever the monetized flag.
    for (SponsorshipItem item : sponsorshipCandidate) {
      if (AdType.isSponsorshipCPI_E(item.getAdType())) { // cpi, cpe
        offerwallList.add(new AdvancedOfferwallItem(item));
      } else if (AdType.isSponsorshipCPA(item.getAdType())) { // cpa
        cpaList.add(new AdvancedOfferwallItem(item));
      }
    }

    // The sorts run after all additions, so campaigns and wrapped sponsorships are ranked together
    // by reward.
    Collections.sort(offerwallList, offerwallRewardComparator);
    Collections.sort(cpaList, offerwallRewardComparator);
    Collections.sort(attendedList, attendTimeComparator);
    Collections.sort(doneList, doneTimeComparator);
  }

  /**
   * The count is reset even when it is already 0, and because it is static the reset applies to
   * every instance.
   */
  private void refreshHistoryIfNeeded() {
    if (pendingRefreshCount > 0) {
      loadUserHistory();
    }
    pendingRefreshCount = 0;
  }

  /**
   * Reloads the history only, outside pendingLoadCount. It rebuilds attendedList and doneList and
   * recomputes their valid flags, but it does not rebuild offerwallList, cpaList or
   * sponsorshipList.
   */
  private void loadUserHistory() {
    setLoading(true);

    final HttpCall<UserHistory> call = SessionManager.getApiService()
        .getUserHistory(AdiscopeManager.getInstance().getEncodedUserId());

    SessionManager.getInstance().whenInitialized(call, new HttpCallback<UserHistory>() {

      @Override public void onResponse(HttpCall<UserHistory> call, Response<UserHistory> response) {
        // On an unsuccessful response or a failure, the previous lists stay as they are and only
        // the loading view is hidden.
        if (response.isSuccessful()) {
          userHistory = response.getBody();
          if (null != userHistory) {
            // Filtered as in loadHistory: only offerwall and sponsorship entries are kept, and a
            // nested sponsorship item takes the ad type of its history entry.
            if (null != userHistory.getAttendOfferwallList()) {
              // A new list object is created, so a fragment that kept the old reference must read
              // the getter again, which the loadContent calls below make it do.
              attendedList = new ArrayList<>();
              for (CampaignDone campaign : userHistory.getAttendOfferwallList()) {
                if (AdType.isOfferwall(campaign.getAdType()) || AdType.isSponsorship(campaign.getAdType())) {
                  if (null != campaign.getSponsorshipItem()) {
                    campaign.getSponsorshipItem().setAdType(campaign.getAdType());
                  }
                  attendedList.add(campaign);
                }
              }
            }

            if (null != userHistory.getDoneOfferwallList()) {
              doneList = new ArrayList<>();
              for (CampaignDone campaign : userHistory.getDoneOfferwallList()) {
                if (AdType.isOfferwall(campaign.getAdType()) || AdType.isSponsorship(campaign.getAdType())) {
                  if (null != campaign.getSponsorshipItem()) {
                    campaign.getSponsorshipItem().setAdType(campaign.getAdType());
                  }
                  doneList.add(campaign);
                }
              }
            }
          }

          // enumerate sponsorships
          HashMap<Integer, SponsorshipItem> sponsorshipItemMap = new HashMap<>();

          if (null != sponsorship && null != sponsorship.getItems()) {
            for (SponsorshipItem item : sponsorship.getItems()) {
              sponsorshipItemMap.put(item.getItemId(), item);
            }
          }

          // enumerate offerwalls
          HashMap<Integer, AdvancedOfferwallItem> campaignMap = new HashMap<>();

          if (null != offerwallInfo && null != offerwallInfo.getCampaignList()) {
            for (AdvancedOfferwallItem item : offerwallInfo.getCampaignList()) {
              campaignMap.put(item.getGroupId(), item);
            }
          }

          // collect attended offerwalls
          for (CampaignDone campaign : attendedList) {
            // Unlike mergeCampaigns, no available set is updated here: a sponsorship entry is only
            // marked valid when its item id is still offered.
            if (null != campaign.getSponsorshipItem()) {
              if (sponsorshipItemMap.containsKey(campaign.getSponsorshipItem().getItemId())) {
                campaign.setValid(true);
              }
            } else {
              // Removing from the map means only the first attended entry for a given group id is
              // marked valid.
              if (null != campaignMap.remove(campaign.getGroupId())) {
                campaign.setValid(true);
              }
            }
          }

          Collections.sort(attendedList, attendTimeComparator);
          Collections.sort(doneList, doneTimeComparator);

          FragmentManager fragmentManager = getSupportFragmentManager();
          List<Fragment> fragments = fragmentManager.getFragments();

          if(null != fragments && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i ++) {

              Fragment fragment = fragments.get(i);
              // Only the two history fragments are told to reload; the offerwall fragments keep
              // their lists.
              if(fragment.getTag().equals("VIEW_ONGOING")
                  || fragment.getTag().equals("VIEW_COMPLETE")){
                ((AbstractOfferwallDetailFragment)fragment).loadContent();
              }
            }
          }
        }

        // The loading view is hidden even when the body is null or the response was unsuccessful.
        setLoading(false);
      }

      @Override public void onFailure(HttpCall<UserHistory> call, Throwable t) {
        setLoading(false);
      }
    }
    );
  }

  /**
   * Static, so fragments can read the unit id without a reference to this activity.
   */
  public static String getUnitId() {
    return unitId;
  }

  /**
   * Each getter returns the live field, so the fragments see later sorts and removals, and after
   * loadUserHistory they see the replaced history lists.
   */
  public List<SponsorshipItem> getSponsorshipList() {
    return sponsorshipList;
  }

  public List<AdvancedOfferwallItem> getOfferwallList() {
    return offerwallList;
  }

  public List<AdvancedOfferwallItem> getCpaList() {
    return cpaList;
  }

  public List<CampaignDone> getAttendedList() {
    return attendedList;
  }

  public List<CampaignDone> getDoneList() {
    return doneList;
  }

  private void loadAll() {
    // Set before any request is issued, so each of the three callbacks counts down from 3, in
    // whatever order they arrive.
    pendingLoadCount = 3;
    sponsorshipList.clear();
    offerwallList.clear();
    cpaList.clear();
    attendedList.clear();
    doneList.clear();

    loadSponsorship();
    loadOfferwallInfo();
    loadHistory();

    loadingView.setVisibility(View.VISIBLE);
  }

  /**
   * Keeps only items with a non-null sponsorship ad type and writes the filtered list back into
   * the response object. onLoadFinished is called on every path, so the count still reaches 0 when
   * this request fails.
   */
  private void loadSponsorship() {
    final HttpCall<AdvancedSponsorship> call = SessionManager.getApiService()
        .getAdvancedSponsorship(AdiscopeManager.getInstance().getEncodedUserId());

    SessionManager.getInstance().whenInitialized(call, new HttpCallback<AdvancedSponsorship>() {

      @Override
      public void onResponse(HttpCall<AdvancedSponsorship> call, Response<AdvancedSponsorship> response) {
        if (response.isSuccessful()) {
          sponsorship = response.getBody();
          if (null != sponsorship && null != sponsorship.getItems()) {
            List<SponsorshipItem> filteredItems = new ArrayList<>();
            for (SponsorshipItem item : sponsorship.getItems()) {
              if (null != item.getAdType() && AdType.isSponsorship(item.getAdType())) {
                filteredItems.add(item);
              }
            }
            sponsorship.setItems(filteredItems);
          }
        }
        onLoadFinished();
      }

      @Override
      public void onFailure(HttpCall<AdvancedSponsorship> call, Throwable t) {
        onLoadFinished();
      }
    }
    );
  }

  /**
   * Same pattern as loadSponsorship, but it keeps only campaigns whose non-null ad type is an
   * offerwall type.
   */
  private void loadOfferwallInfo() {
    final HttpCall<AdvancedOfferwallInfo> call = SessionManager.getApiService()
        .getAdvancedOfferwalls(AdiscopeManager.getInstance().getEncodedUserId());

    SessionManager.getInstance().whenInitialized(call, new HttpCallback<AdvancedOfferwallInfo>() {

      @Override public void onResponse(HttpCall<AdvancedOfferwallInfo> call,
          Response<AdvancedOfferwallInfo> response) {
        if (response.isSuccessful()) {
          offerwallInfo = response.getBody();
          if (null != offerwallInfo && null != offerwallInfo.getCampaignList()) {
            List<AdvancedOfferwallItem> filteredItems = new ArrayList<>();
            for (AdvancedOfferwallItem item : offerwallInfo.getCampaignList()) {
              if (null != item.getAdType() && AdType.isOfferwall(item.getAdType())) {
                filteredItems.add(item);
              }
            }
            offerwallInfo.setCampaignList(filteredItems);
          }
        }
        onLoadFinished();
      }

      @Override
      public void onFailure(HttpCall<AdvancedOfferwallInfo> call, Throwable t) {
        onLoadFinished();
      }
    }
    );
  }

  /**
   * Keeps only offerwall and sponsorship entries with a non-null ad type in both history lists and
   * copies each entry's ad type onto its nested sponsorship item. The filtered lists are written
   * back into userHistory, from which mergeCampaigns takes them.
   */
  private void loadHistory() {
    final HttpCall<UserHistory> call = SessionManager.getApiService()
        .getUserHistory(AdiscopeManager.getInstance().getEncodedUserId());

    SessionManager.getInstance().whenInitialized(call, new HttpCallback<UserHistory>() {

      @Override
      public void onResponse(HttpCall<UserHistory> call, Response<UserHistory> response) {
        if (response.isSuccessful()) {
          userHistory = response.getBody();

          if (null != userHistory) {
            if (null != userHistory.getAttendOfferwallList()) {
              List<CampaignDone> filteredList = new ArrayList<>();
              for (CampaignDone campaign : userHistory.getAttendOfferwallList()) {
                if (null != campaign.getAdType() && (
                    AdType.isOfferwall(campaign.getAdType()) || AdType.isSponsorship(campaign.getAdType()))) {
                  if (null != campaign.getSponsorshipItem() && null != campaign.getAdType()) {
                    campaign.getSponsorshipItem().setAdType(campaign.getAdType());
                  }
                  filteredList.add(campaign);
                }
              }
              userHistory.setAttendOfferwallList(filteredList);
            }

            if (null != userHistory.getDoneOfferwallList()) {
              List<CampaignDone> filteredList = new ArrayList<>();
              for (CampaignDone campaign : userHistory.getDoneOfferwallList()) {
                if (null != campaign.getAdType() && (
                    AdType.isOfferwall(campaign.getAdType()) || AdType.isSponsorship(campaign.getAdType()))) {
                  if (null != campaign.getSponsorshipItem() && null != campaign.getAdType()) {
                    campaign.getSponsorshipItem().setAdType(campaign.getAdType());
                  }
                  filteredList.add(campaign);
                }
              }
              userHistory.setDoneOfferwallList(filteredList);
            }
          }
        }
        onLoadFinished();
      }

      @Override
      public void onFailure(HttpCall<UserHistory> call, Throwable t) {
        onLoadFinished();
      }
    }
    );
  }

  /**
   * Owns the two submenu rows. currentMenu records which row is visible, and the check state of
   * each row's items decides which content is shown when the tab is shown again.
   */
  private static class TabMenuController {

    private AdvancedOfferwallActivity activity;
    private ViewGroup currentMenu;
    private ViewGroup offerwallMenu;
    private ViewGroup historyMenu;

    public TabMenuController(AdvancedOfferwallActivity activity) {
      this.activity = activity;
    }

    /**
     * Items are added left to right in call order; the first item of each row starts checked. The
     * history row starts hidden, and the offerwall row is current.
     */
    public void setupMenus() {
      offerwallMenu = (ViewGroup) activity.findViewById(
          ResourceIds.getIdResource(activity, "layout_offerwall_sub_menu"));
      addMenuItem(offerwallMenu, activity.getString(
          ResourceIds.getStringResource(activity, "nps_offerwall_sub_memu_recommend")),
          "VIEW_RECOMMEND", true);
      addMenuItem(offerwallMenu, activity.getString(
          ResourceIds.getStringResource(activity, "nps_offerwall_sub_memu_install")),
          "VIEW_INSTALL", false);
      addMenuItem(offerwallMenu, activity.getString(
          ResourceIds.getStringResource(activity, "nps_offerwall_sub_memu_event")),
          "VIEW_EVENT", false);

      historyMenu = (ViewGroup) activity.findViewById(
          ResourceIds.getIdResource(activity, "layout_history_sub_menu"));
      historyMenu.setVisibility(View.GONE);

      addMenuItem(historyMenu, activity.getString(
          ResourceIds.getStringResource(activity, "nps_offerwall_sub_memu_ongoing")),
          "VIEW_ONGOING", true);
      addMenuItem(historyMenu, activity.getString(
          ResourceIds.getStringResource(activity, "nps_offerwall_sub_memu_complete")),
          "VIEW_COMPLETE", false);
      addMenuItem(historyMenu, activity.getString(
          ResourceIds.getStringResource(activity, "nps_offerwall_sub_memu_help")),
          "VIEW_HELP", false);

      currentMenu = offerwallMenu;
    }

    /**
     * The items share the parent's space equally through equal weights. Each item's tag is its
     * content tag, and the activity handles its clicks.
     */
    private void addMenuItem(ViewGroup parent, String title, String tag, boolean checked) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      params.weight = 1;

      SubmenuItemView item = new SubmenuItemView(activity);
      item.setTitle(title);
      item.setTag(tag);
      item.setLayoutParams(params);
      item.setCheck(checked);
      item.setOnClickListener(activity);
      parent.addView(item);
    }

    /**
     * Casts every sibling, so the parent row must hold only SubmenuItemView children, as
     * addMenuItem makes it do. Exactly the clicked item ends up checked.
     */
    private void checkMenuItem(View v) {
      if (v instanceof SubmenuItemView) {
        ViewGroup parent = (ViewGroup) v.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
          SubmenuItemView item = (SubmenuItemView) parent.getChildAt(i);
          item.setCheck(item == v);
        }
      }
    }

    /**
     * Does nothing if the offerwall row is already current. Otherwise it re-selects whichever item
     * is checked, so returning to the tab shows the same submenu as before.
     */
    public void showOfferwallMenu() {
      if (currentMenu != offerwallMenu) {
        offerwallMenu.setVisibility(View.VISIBLE);
        historyMenu.setVisibility(View.GONE);
        for (int i = 0; i < offerwallMenu.getChildCount(); i++) {
          View v = offerwallMenu.getChildAt(i);
          if (((SubmenuItemView) v).getCheck()) {
            activity.selectContent((String) v.getTag());
          }
        }
        currentMenu = offerwallMenu;
      }
    }

    /**
     * Mirror of showOfferwallMenu for the history row.
     */
    public void showHistoryMenu() {
      if (currentMenu != historyMenu) {
        offerwallMenu.setVisibility(View.GONE);
        historyMenu.setVisibility(View.VISIBLE);
        for (int i = 0; i < historyMenu.getChildCount(); i++) {
          View v = historyMenu.getChildAt(i);
          if (((SubmenuItemView) v).getCheck()) {
            activity.selectContent((String) v.getTag());
          }
        }
        currentMenu = historyMenu;
      }
    }

    /**
     * Forces a given entry to be shown: it swaps rows if needed, checks only the matching item and
     * shows its content. The tab header is not restyled here, so the caller must do it; unknown
     * tags change nothing.
     */
    public void selectMenu(String tag) {
      switch (tag) {
        case "VIEW_RECOMMEND":
        case "VIEW_INSTALL":
        case "VIEW_EVENT":
          if (currentMenu != offerwallMenu) {
            offerwallMenu.setVisibility(View.VISIBLE);
            historyMenu.setVisibility(View.GONE);
            currentMenu = offerwallMenu;
          }
          for (int i = 0; i < offerwallMenu.getChildCount(); i++) {
            SubmenuItemView v = (SubmenuItemView) offerwallMenu.getChildAt(i);
            if (tag.equals(v.getTag())) {
              v.setCheck(true);
              activity.selectContent(tag);
            } else {
              v.setCheck(false);
            }
          }
          break;
        case "VIEW_ONGOING":
        case "VIEW_COMPLETE":
        case "VIEW_HELP":
          if (currentMenu != historyMenu) {
            historyMenu.setVisibility(View.VISIBLE);
            offerwallMenu.setVisibility(View.GONE);
            currentMenu = historyMenu;
          }
          for (int i = 0; i < historyMenu.getChildCount(); i++) {
            SubmenuItemView v = (SubmenuItemView) historyMenu.getChildAt(i);
            if (tag.equals(v.getTag())) {
              v.setCheck(true);
              activity.selectContent(tag);
            } else {
              v.setCheck(false);
            }
          }
          break;
      }
    }
  }

  /**
   * Each content fragment is created once and then hidden or shown rather than replaced, so it
   * keeps its state. The fragment tag equals the content tag, which is how findFragmentByTag finds
   * it again.
   */
  private static class ContentSwitcher {

    private FragmentActivity activity;
    private String currentContent;

    public ContentSwitcher(FragmentActivity activity) {
      // Starts empty, so the first showContent has nothing to hide, and onResume matches none of
      // the history cases.
      currentContent = "";
      this.activity = activity;
    }

    public void showContent(String tag) {
      // Asking again for the content already shown is a no-op.
      if (!TextUtils.isEmpty(tag) && !tag.equals(currentContent)) {
        FragmentManager fm = this.activity.getSupportFragmentManager();
        Fragment currentFragment = null;
        if (!TextUtils.isEmpty(currentContent)) {
          currentFragment = fm.findFragmentByTag(currentContent);
        }
        Fragment newFragment = fm.findFragmentByTag(tag);
        if (null != newFragment) {
          FragmentTransaction ft = fm.beginTransaction();
          if (null != currentFragment) {
            ft.hide(currentFragment);
          }
          ft.show(newFragment).commit();
        } else {
          // Created lazily on first selection and added to layout_content under its tag.
          newFragment = createContent(tag);
          FragmentTransaction ft = fm.beginTransaction();
          if (null != currentFragment) {
            ft.hide(currentFragment);
          }
          ft.add(ResourceIds.getIdResource(this.activity, "layout_content"), newFragment, tag)
              .commit();
        }
        // Recorded after the commit call; onResume reads this field to decide whether to reload
        // the history.
        currentContent = tag;
      }
    }

    public String getCurrentContent() {
      return currentContent;
    }

    /**
     * Maps each content tag to its fragment class as listed here; go by this switch rather than
     * the class names when changing a submenu. An unlisted tag returns null.
     */
    private Fragment createContent(String tag) {
      Fragment fragment = null;
      switch (tag) {
        case "VIEW_RECOMMEND":
          fragment = AdvancedOfferwallListFragment.newInstance();
          break;
        case "VIEW_INSTALL":
          fragment = CompletedOfferwallFragment.newInstance();
          break;
        case "VIEW_EVENT":
          fragment = OngoingOfferwallFragment.newInstance();
          break;
        case "VIEW_ONGOING":
          fragment = HistoryOngoingFragment.newInstance();
          break;
        case "VIEW_COMPLETE":
          fragment = HistoryCompletedFragment.newInstance();
          break;
        case "VIEW_HELP":
          fragment = HistoryHelpFragment.newInstance();
          break;
      }
      return fragment;
    }
  }

  /**
   * Orders by reward amount, highest first, using comparisons rather than subtraction, so large
   * long values cannot overflow. Example: rewards 5, 20 and 10 sort to 20, 10, 5.
   */
  Comparator<SponsorshipItem> sponsorshipRewardComparator = new Comparator<SponsorshipItem>() {
    @Override
    public int compare(SponsorshipItem lhs, SponsorshipItem rhs) {
      return compareItems(lhs, rhs);
    }

    public int compareItems(SponsorshipItem left, SponsorshipItem right) {
      long leftReward = left.getRewardAmount();
      long rightReward = right.getRewardAmount();
      return leftReward > rightReward ? -1 : leftReward == rightReward ? 0 : 1;
    }
  };

  /**
   * Used for offerwallList and cpaList, highest reward first. Collections.sort is stable, so items
   * with equal rewards keep their insertion order.
   */
  Comparator<AdvancedOfferwallItem> offerwallRewardComparator = new Comparator<AdvancedOfferwallItem>() {
    @Override
    public int compare(AdvancedOfferwallItem lhs, AdvancedOfferwallItem rhs) {
      return compareItems(lhs, rhs);
    }

    public int compareItems(AdvancedOfferwallItem left, AdvancedOfferwallItem right) {
      long leftReward = left.getRewardAmount();
      long rightReward = right.getRewardAmount();
      return leftReward > rightReward ? -1 : leftReward == rightReward ? 0 : 1;
    }
  };

  /**
   * Sorts attendedList by attend time, largest (most recent) first.
   */
  Comparator<CampaignDone> attendTimeComparator = new Comparator<CampaignDone>() {
    @Override public int compare(CampaignDone lhs, CampaignDone rhs) {
      return compareItems(lhs, rhs);
    }

    public int compareItems(CampaignDone left, CampaignDone right) {
      long leftTime = left.getAttendTime();
      long rightTime = right.getAttendTime();
      return leftTime > rightTime ? -1 : leftTime == rightTime ? 0 : 1;
    }
  };

  /**
   * Sorts doneList by done time, largest (most recent) first.
   */
  Comparator<CampaignDone> doneTimeComparator = new Comparator<CampaignDone>() {
    @Override public int compare(CampaignDone lhs, CampaignDone rhs) {
      return compareItems(lhs, rhs);
    }

    public int compareItems(CampaignDone left, CampaignDone right) {
      long leftTime = left.getDoneTime();
      long rightTime = right.getDoneTime();
      return leftTime > rightTime ? -1 : leftTime == rightTime ? 0 : 1;
    }
  };

}
