/*
 * Hosts the main screen's swipeable pages, one fragment per tab, and keeps the TabLayout, the
 * current page, the drawer's highlighted item and each fragment's pause and resume calls in step.
 * init must run first: it builds the CustomTab list in position order, installs the inner adapter
 * that serves those fragments, links each TabLayout tab to its CustomTab by position, and selects
 * the first tab. Every selection, by the user or through setTabManually, goes through tabSelected,
 * which dims the icons, resumes the chosen fragment and moves the pager; leaving a tab pauses its
 * fragment.
 */
package seltavan.app.mainui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.annimon.stream.Stream;
import com.google.android.material.tabs.TabLayout;
import com.seltavan.R;

import seltavan.app.common.BaseActivity;
import seltavan.app.common.CustomTab;
import seltavan.app.common.TextUtils;
import seltavan.app.courses.FragmentCourses;
import seltavan.app.mainui.tasks_tab.FragmentTasks;
import seltavan.app.messages.instant_messages.FragmentInstantMessages;
import seltavan.app.messages.personal_messages.FragmentPersonalMessages;
import seltavan.app.model.PersonManager;
import seltavan.app.model.jsonclasses.PersonProfile;
import seltavan.app.stream.FragmentStream;
import seltavan.app.utility.IntegerIncrementer;
import seltavan.app.utility.Log;

import java.util.ArrayList;

/**
 * This class controls the view pager that swipes between fragments. The way we control the
 * current fragment is by checking which tab is currently selected.
 */
public class ViewPagerMainUI extends ViewPager {

  /**
   * Icon alpha on the 0 to 255 scale: the selected tab is fully opaque, and the others are drawn
   * at 90 of 255.
   */
  private static final int TAB_SELECTED_ALPHA = 255;
  private static final int TAB_UNSELECTED_ALPHA = 90;

  private ActivityMainUI activityMainUI;
  private final ArrayList<CustomTab> uiTabs = new ArrayList<>();
  private TabKey currentTabSelected;

  public TabKey getCurrentTabSelected() {
    return currentTabSelected;
  }

  public void setCurrentTabSelected(TabKey currentTabSelected) {
    this.currentTabSelected = currentTabSelected;
    // Also moves the drawer's highlight, so this needs init to have set activityMainUI first.
    activityMainUI.leftNavigationDrawer.setCurrentTabSelected(currentTabSelected);
  }

  public ViewPagerMainUI(Context context) {
    super(context);
  }

  public ViewPagerMainUI(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ViewPagerMainUI init(final ActivityMainUI mainUI) {
    activityMainUI = mainUI;

    // Positions are handed out in order, so each tab's position equals its index in uiTabs. The
    // messaging tab is optional: with it, calendar is 3 and tasks 4; without it, calendar is 2 and
    // tasks 3.
    IntegerIncrementer integerIncrementer = new IntegerIncrementer(0);
    uiTabs.add(new CustomTab(activityMainUI, integerIncrementer.getAndIncrease(), R.drawable.tab_home, getResources().getString(R.string.tab_home).toUpperCase(), new FragmentStream(), TabKey.HOME));
    uiTabs.add(new CustomTab(activityMainUI, integerIncrementer.getAndIncrease(), R.drawable.course_icon_white, TextUtils.getStandardOrHigherEducationString(R.string.tab_courses).toUpperCase(), new FragmentCourses(), TabKey.COURSES));
    addMessagingTab(PersonManager.getPersonProfile(), integerIncrementer);
    uiTabs.add(new CustomTab(activityMainUI, integerIncrementer.getAndIncrease(), R.drawable.tab_events, getResources().getString(R.string.tab_calendar).toUpperCase(), new FragmentCalendar(), TabKey.CALENDAR));
    uiTabs.add(new CustomTab(activityMainUI, integerIncrementer.getAndIncrease(), R.drawable.tab_tasks, getResources().getString(R.string.tab_tasks).toUpperCase(), new FragmentTasks(), TabKey.TASKS));

    // The adapter must be set before setupWithViewPager, which creates one TabLayout tab per
    // adapter page.
    setAdapter(new FragmentPagerAdapter(activityMainUI.getSupportFragmentManager()));

    TabLayout tabLayout = activityMainUI.findViewById(R.id.main_ui_tabs);

    tabLayout.setupWithViewPager(this);

    // The adapter supplies no page titles, so each tab's text is set here from its CustomTab.
    for (CustomTab customTab : uiTabs) {
      TabLayout.Tab tab = tabLayout.getTabAt(customTab.getPosition());

      customTab.setTabLayoutTab(tab);
      if (tab != null) {
        tab.setText(customTab.getTitle());
      }
    }

    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        CustomTab customTab = getCustomTabFromTab(tab);
        BaseActivity.sendActionEventAnalytics("User-selected-tab: " + customTab.getTabKey().toString());
        tabSelected(customTab.getTabKey());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        tabUnselected(tab);
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        tabSelected(getCustomTabFromTab(tab).getTabKey());
      }
    });

    // With an offscreen limit as large as the tab count, every fragment stays instantiated, so
    // swiping never destroys a tab's page.
    setOffscreenPageLimit(uiTabs.size());
    tabSelected(uiTabs.get(0).getTabKey());
    return this;
  }

  public void setTabManually(final TabKey tabKey) {
    tabSelected(tabKey);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    resetFloatingActionButton();
  }

  public void resetFloatingActionButton() {
    // Only while the messaging tab is current is the floating action button handed to whichever
    // messaging fragment init built.
    if (currentTabSelected == TabKey.MESSAGES) {
      Stream.of(uiTabs).forEach(tab -> {
        if (tab.getBaseFragment() instanceof FragmentInstantMessages) {
          ((FragmentInstantMessages)tab.getBaseFragment()).setFloatingActionButton(activityMainUI);
        } else if (tab.getBaseFragment() instanceof FragmentPersonalMessages) {
          ((FragmentPersonalMessages)tab.getBaseFragment()).setFloatingActionButton(activityMainUI);
        }
      });
    }
  }

  public CustomTab getCustomTabFromTab(TabLayout.Tab tab) {
    // Matches by identity against the linked TabLayout tab; single() throws unless exactly one
    // CustomTab matches.
    return Stream.of(uiTabs).filter(t -> t.getTabLayout() == tab).single();
  }

  private void tabSelected(TabKey tabKey) {
    // Tabs with no fragment are skipped, both for dimming and as a selection target.
    Stream.of(uiTabs).forEach(t -> {
      if (t.getBaseFragment() != null) {
        if (t.getTabLayout().getIcon() != null) {
          t.getTabLayout().getIcon().setAlpha(TAB_UNSELECTED_ALPHA);
        }
        if (tabKey == t.getTabKey()) {
          t.getBaseFragment().onFragmentViewPagerResume();
          // Indexing uiTabs by position relies on position equalling list index, which init
          // ensures.
          setCurrentTabSelected(uiTabs.get(t.getPosition()).getTabKey());
          if (t.getTabLayout().getIcon() != null) {
            t.getTabLayout().getIcon().setAlpha(TAB_SELECTED_ALPHA);
          }
          super.setCurrentItem(t.getPosition());
        }
      }
    });
  }

  private void tabUnselected(TabLayout.Tab unselectedTab) {
    getCustomTabFromTab(unselectedTab);
    // Only the tab being left is paused; the newly selected one is resumed separately through
    // onTabSelected.
    if (unselectedTab.getIcon() != null) {
      unselectedTab.getIcon().setAlpha(TAB_UNSELECTED_ALPHA);
    }
    Stream.of(uiTabs).forEach(tab -> {
      if (tab.getBaseFragment() != null) {
        if (tab.getPosition() == unselectedTab.getPosition()) {
          tab.getBaseFragment().onFragmentViewPagerPause();
        }
      }
    });
  }

  private void addMessagingTab(final PersonProfile personProfile, IntegerIncrementer integerIncrementer) {
    if (personProfile != null) {
        // Personal messages appear only when they are allowed and instant messages are not; every
        // other combination, including neither allowed, gets instant messages. A null profile adds
        // no messaging tab at all.
        if (personProfile.isCanAccessPersonalMessageSystem() && !personProfile.isCanAccessInstantMessageSystem()) {
          uiTabs.add(new CustomTab(activityMainUI, integerIncrementer.getAndIncrease(), R.drawable.tab_personal_messages, getResources().getString(R.string.tab_messages).toUpperCase(), new FragmentPersonalMessages(), TabKey.MESSAGES));
        } else {
          uiTabs.add(new CustomTab(activityMainUI, integerIncrementer.getAndIncrease(), R.drawable.tab_instant_message, getResources().getString(R.string.tab_messages).toUpperCase(), new FragmentInstantMessages(), TabKey.MESSAGES));
        }
    }
  }

  public CustomTab getTabByName(final TabKey tabKey) {
    for (CustomTab mainTab : uiTabs) {
      if (mainTab.getTabKey() == tabKey) {
        return mainTab;
      }
    }
    // An unknown key is logged and returns null, which is what MESSAGES gets when no profile was
    // available at init.
    Log.appError("Invalid tab key of " + tabKey.name());
    return null;
  }

  public void refreshAllFragments() {
    for (CustomTab mainTab : uiTabs) {
      mainTab.getBaseFragment().getFragment().refresh();
    }
  }

  /**
   * Every tab's fragment receives the same Bundle instance, in position order.
   */
  public void sendBundleToAllFragments(final Bundle bundle) {
    for (CustomTab mainTab : uiTabs) {
      mainTab.getBaseFragment().getFragment().updateWithBundle(bundle);
    }
  }

  /**
   * Serves the tab fragments to the pager, batching adds and detaches into one FragmentTransaction
   * that finishUpdate commits; page count and items follow uiTabs directly.
   */
  private class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction = null;
    private SparseArray<Fragment> fragments;

    private FragmentPagerAdapter(FragmentManager childFragmentManager) {
      fragmentManager = childFragmentManager;
      fragments = new SparseArray<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Fragment fragment = getItem(position);
      // Pager calls made before finishUpdate share one lazily opened transaction.
      if (curTransaction == null) {
        curTransaction = fragmentManager.beginTransaction();
      }
      // The tag includes the position, so the fragment for page 2 is tagged "fragment:2".
      curTransaction.add(container.getId(), fragment, "fragment:" + position);

      return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object fragmentObject) {
      Fragment fragment = null;
      if (curTransaction == null) {
        curTransaction = fragmentManager.beginTransaction();
      }

      fragment = fragments.get(position);
      // Detaching, rather than removing, destroys the fragment's view but keeps the fragment in
      // the manager.
      curTransaction.detach(fragment);
      fragments.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return ((Fragment) object).getView() == view;
    }

    private Fragment getItem(final int position) {
      return uiTabs.get(position).getBaseFragment();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
      if (curTransaction != null) {
        // Allowing state loss keeps a page update made after the activity saved its state from
        // throwing. Executing pending transactions at once attaches the fragments' views before
        // the pager next matches pages to views.
        curTransaction.commitAllowingStateLoss();
        curTransaction = null;
        fragmentManager.executePendingTransactions();
      }
    }

    @Override
    public int getCount() {
      return uiTabs.size();
    }
  }

  /**
   * Declaration order differs from tab order; positions come from init, not from ordinal().
   */
  public enum TabKey {
    HOME,
    COURSES,
    TASKS,
    CALENDAR,
    MESSAGES
  }

}
