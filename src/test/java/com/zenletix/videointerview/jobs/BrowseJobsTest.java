/*
 * Robolectric UI tests that act as a signed-in user across the home tiles, paged job lists, the
 * filter and search screens, favourites, practice interviews and network failures. Each test
 * drives real views with clicks, touch events and menu actions, then polls with the statically
 * imported waitUntil and waitForRows helpers rather than asserting right away. The private helpers
 * at the end simulate a vertical drag, gather text, pick spinner items, open the search action
 * view, and play the host's part of a for-result activity. That last part requires startForResult
 * and returnResult to be called as a pair, with the filter's Apply clicked in between so the
 * started activity is already finishing.
 */
package com.zenletix.videointerview.jobs;

import static com.zenletix.videointerview.AppDriver.*;
import static com.zenletix.videointerview.jobs.JobScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.FilterActivity;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.fragment.JobListFragment;
import com.zenletix.videointerview.fragment.JobsDetailFragment;
import com.zenletix.videointerview.fragment.MyFavouritesFragment;
import com.zenletix.videointerview.fragment.PracticeInterviewFragment;
import com.daimajia.slider.library.SliderLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 10-16 of JOBS.md: home tiles, job lists with paging, filter and search, favourites, practice list. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * JUnit runs this after every test, including one that failed part-way, so the shared settle
     * step is never skipped.
     */
    @After
    public void settleApp() {
        settle();
    }

    @Test
    public void homeShowsTilesAndATileOpensItsJobs() {
        MainActivity main = loginAsUser();
        ViewGroup cards = homeCards(main);
        assertEquals("Recommended", text(main, R.id.txt_home_section_1_title));
        assertTrue(allText(cards).contains("Northwind Services"));
        assertTrue(allText(cards).contains("Contoso Software"));
        assertShown(main, R.id.linear_home_tile_section_0);
        // section 2 grid, two tiles a row: BPO, IT | Sales
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.linear_home_tile_section_2_grid);
        // The grid holds row containers, not tiles, so two children means three tiles laid out as
        // two rows.
        assertEquals(2, grid.getChildCount());
        ((ViewGroup) grid.getChildAt(0)).getChildAt(2).performClick(); // card, spacer, card
        // The click replaces the main frame's fragment, and the list's first job and the action
        // bar title both confirm it was the IT tile.
        waitForFragment(main, R.id.frame_main, JobListFragment.class);
        ListView list = waitForRows(main, 1);
        assertEquals("Java Developer", job(list, 0).getTitle());
        assertEquals("IT", main.getActionBar().getTitle());
    }

    @Test
    public void bannerSlideOpensItsJob() {
        MainActivity main = loginAsUser();
        homeCards(main);
        SliderLayout banner = (SliderLayout) main.findViewById(R.id.pager_home_banner);
        banner.setCurrentPosition(1, false); // the user swipes to slide 2, the Java Developer job
        idle();
        // The slider's pager keeps several slide pages as children at once, so the loop clicks
        // only the page whose left edge matches the pager's scroll offset, the one on screen.
        ViewGroup pager = (ViewGroup) banner.findViewById(R.id.daimajia_slider_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        }
        waitForFragment(main, R.id.frame_main, JobsDetailFragment.class);
        // Waits for the detail content itself to be shown, not just for the fragment, before
        // reading the title.
        waitUntil("job shown", () -> main.findViewById(R.id.scroll_job_detail).isShown());
        assertEquals("Java Developer", text(main, R.id.txt_job_detail_title));
    }

    @Test
    public void allJobsListLoadsTheNextPageAtTheEnd() {
        MainActivity main = loginAsUser();
        homeCards(main);
        click(main, R.id.txt_home_tile_all_jobs);
        // The first page fills 30 rows; scrolling to the end must then request page 2.
        ListView list = waitForRows(main, 30);
        scrollToEnd(list);
        waitUntil("page 2", () -> rows(list) > 30);
        int all = rows(list);
        // Collecting the job IDs into a set and comparing its size with the row count proves that
        // no job was added twice when the next page was appended.
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < all; i++) ids.add(job(list, i).getJobID());
        assertEquals(all, ids.size());
        // J100 comes from the first page and PAGE-32 from a later one, so both pages are present.
        assertTrue(ids.containsAll(Arrays.asList("J100", "PAGE-32")));
        // page 3 is empty: the next scroll to the end says so instead of asking again
        TextView footer = (TextView) list.findViewById(R.id.txt_jobs_empty_view_footer);
        // Each poll scrolls to the end again, because the footer message only appears once another
        // end-of-list request has returned no rows.
        waitUntil("end of the list", () -> {
            scrollToEnd(list);
            return footer.isShown() && "No more jobs".contentEquals(footer.getText());
        });
        // An unchanged row count shows the empty page added nothing and no further page was
        // appended.
        assertEquals(all, rows(list));
    }

    @Test
    public void jobRowsShowSalaryLocationAndPrice() {
        MainActivity main = loginAsUser();
        homeCards(main);
        click(main, R.id.txt_home_tile_all_jobs);
        ListView list = waitForRows(main, 30);
        View northwind = row(list, 0);
        assertEquals("Mumbai, Pune", rowText(northwind, R.id.txt_job_list_location));
        assertEquals("Rs. 2 - 4 Lakhs per annum", rowText(northwind, R.id.txt_job_list_salary));
        // Row 3 is a paid practice job: it shows a price and a type, while its salary and location
        // blocks are hidden.
        View paidPractice = row(list, 3);
        assertEquals("99", rowText(paidPractice, R.id.txt_list_jobs_price));
        assertEquals("Premium", rowText(paidPractice, R.id.txt_job_type));
        assertFalse(paidPractice.findViewById(R.id.relative_job_list_salary).isShown());
        assertFalse(paidPractice.findViewById(R.id.relative_job_list_location).isShown());
        int p01 = 0;
        while (!"PAGE-01".equals(job(list, p01).getJobID())) p01++;
        View noSalary = row(list, p01);
        assertEquals("Industry best", rowText(noSalary, R.id.txt_job_list_salary));
        assertEquals("Chennai", rowText(noSalary, R.id.txt_job_list_location));
    }

    @Test
    public void filterByLocationAndMinimumSalary() {
        MainActivity main = loginAsUser();
        homeCards(main);
        click(main, R.id.txt_home_tile_recommended_jobs);
        waitForRows(main, 2);
        click(main, R.id.img_filter_opportunities);
        // The click on the filter icon starts FilterActivity; startForResult pauses the caller,
        // takes the started activity, then stops the caller.
        FilterActivity filter = startForResult(main, FilterActivity.class);
        choose(filter, R.id.filter_location, "Pune");
        choose(filter, R.id.filter_min_salary, "4");
        click(filter, R.id.txt_filter_apply);
        // returnResult asserts that Apply finished the filter screen, then hands its result back
        // to the main screen.
        returnResult(main, filter);
        // Pune is J100 (up to 3.5), 4 lakhs and more is J101 (Bengaluru): nothing has both
        waitUntil("empty result", () -> main.findViewById(R.id.linear_jobs_empty_view).isShown());
        assertEquals("Nothing found", text(main, R.id.txt_tile_jobs_msg));
        assertEquals("Pune", text(main, R.id.txt_filter_location));
        assertEquals("4 Lakh(s)/annum", text(main, R.id.txt_filter_salary));
        // Clicking the location chip in the filter bar drops only that condition, so the minimum
        // salary of 4 alone still matches J101.
        click(main, R.id.linear_filter_location);
        assertEquals("J101", job(waitForRows(main, 1), 0).getJobID());
        // Dropping the salary chip as well leaves no condition, so both recommended jobs return.
        click(main, R.id.linear_filter_salary);
        waitForRows(main, 2);

        // Reset in the filter screen clears a stored filter
        click(main, R.id.img_filter_opportunities);
        filter = startForResult(main, FilterActivity.class);
        choose(filter, R.id.filter_location, "Pune");
        click(filter, R.id.txt_filter_apply);
        returnResult(main, filter);
        assertEquals("J100", job(waitForRows(main, 1), 0).getJobID());
        click(main, R.id.img_filter_opportunities);
        filter = startForResult(main, FilterActivity.class);
        // Reset followed by Apply with nothing chosen clears the stored Pune filter, which the
        // hidden filter bar below confirms.
        click(filter, R.id.filter_reset);
        click(filter, R.id.txt_filter_apply);
        returnResult(main, filter);
        waitForRows(main, 2);
        assertFalse(main.findViewById(R.id.relative_filter_bar).isShown());

        // a choice made after Reset in the same visit still applies
        click(main, R.id.img_filter_opportunities);
        filter = startForResult(main, FilterActivity.class);
        click(filter, R.id.filter_reset);
        choose(filter, R.id.filter_location, "Pune");
        click(filter, R.id.txt_filter_apply);
        returnResult(main, filter);
        assertEquals("J100", job(waitForRows(main, 1), 0).getJobID());
    }

    @Test
    public void searchOffersSuggestionsAndListsMatchingJobs() {
        MainActivity main = loginAsUser();
        homeCards(main);
        SearchView search = searchView(main);
        // With submit set to false the text is only typed, which makes the search view query its
        // suggestions instead of running a search.
        search.setQuery("SAL", false);
        idle();
        Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        // Column 1 of the suggestion cursor holds the suggestion text; "SAL" matches "inside
        // sales" despite the different case.
        assertEquals("inside sales", suggestions.getString(1));
        AdapterView.OnItemClickListener tap = ((android.widget.AutoCompleteTextView) search.findViewById(
                main.getResources().getIdentifier("android:id/search_src_text", null, null))).getOnItemClickListener();
        // Passing null for the parent and the view with position 0 stands for a tap on the first
        // suggestion.
        tap.onItemClick(null, null, 0, 0);
        waitForFragment(main, R.id.frame_main, JobListFragment.class);
        ListView results = waitForRows(main, 1);
        assertEquals("Inside Sales Executive", job(results, 0).getTitle());
        // a result opened and left: the search text does not stick to a tile's list
        results.performItemClick(null, 0, 0);
        waitForFragment(main, R.id.frame_main, JobsDetailFragment.class);
        // The first back press leaves the job detail for the results list, and the second returns
        // to the home screen.
        main.onBackPressed();
        waitForFragment(main, R.id.frame_main, JobListFragment.class);
        main.onBackPressed();
        homeCards(main);
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.linear_home_tile_section_2_grid);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick(); // BPO
        waitForFragment(main, R.id.frame_main, JobListFragment.class);
        assertEquals("Customer Support Associate", job(waitForRows(main, 1), 0).getTitle());
        // a search that matches nothing says so
        searchView(main).setQuery("plumber", true);
        waitUntil("nothing found", () -> main.findViewById(R.id.linear_jobs_empty_view).isShown());
        assertEquals("Nothing found", text(main, R.id.txt_tile_jobs_msg));
        assertShown(main, R.id.txt_no_search_results_found_jobs);
    }

    @Test
    public void markAndUnmarkFavouritesInAJobList() {
        MainActivity main = loginAsUser();
        homeCards(main);
        click(main, R.id.txt_home_tile_recommended_jobs);
        ListView list = waitForRows(main, 2);
        View northwind = row(list, 0), contoso = row(list, 1);
        // Contoso starts as a favourite and Northwind does not, so the two clicks below add one
        // favourite and remove the other.
        assertTrue(contoso.findViewById(R.id.relative_jobs_favourites_selected).isShown());
        northwind.findViewById(R.id.relative_jobs_favourites_unselected).performClick();
        contoso.findViewById(R.id.relative_jobs_favourites_selected).performClick();
        // Comparing the stored list with exactly J100 proves that both the add and the removal
        // reached the backend.
        waitUntil("favourites stored", () -> backend().favourites(USER).equals(Collections.singletonList("J100")));
        // The row views were captured before the clicks, so the wait checks that the same rows
        // flip their hearts in place.
        waitUntil("hearts flipped", () -> northwind.findViewById(R.id.relative_jobs_favourites_selected).isShown()
                && contoso.findViewById(R.id.relative_jobs_favourites_unselected).isShown());
    }

    @Test
    public void myFavouritesListsAndDropsFavourites() {
        MainActivity main = loginAsUser();
        homeCards(main);
        click(main, R.id.txt_home_tile_recommended_jobs);
        row(waitForRows(main, 2), 0).findViewById(R.id.relative_jobs_favourites_unselected).performClick();
        waitUntil("J100 stored", () -> backend().favourites(USER).contains("J100"));
        openDrawerItem(main, R.string.my_favourites);
        waitForFragment(main, R.id.frame_main, MyFavouritesFragment.class);
        // J101 is already stored as a favourite, so after J100 is marked the screen lists two jobs
        // in this order.
        ListView list = waitForRows(main, 2);
        assertEquals("J100", job(list, 0).getJobID());
        assertEquals("J101", job(list, 1).getJobID());
        row(list, 1).findViewById(R.id.relative_jobs_favourites_selected).performClick();
        // Unmarking J101 on this screen must update the backend first and then shrink the list to
        // J100.
        waitUntil("J101 dropped", () -> backend().favourites(USER).equals(Collections.singletonList("J100")));
        assertEquals("J100", job(waitForRows(main, 1), 0).getJobID());
    }

    @Test
    public void practiceInterviewsFromHomeAndDrawer() {
        MainActivity main = loginAsUser();
        homeCards(main);
        click(main, R.id.relative_home_tile_section_4);
        waitForFragment(main, R.id.frame_main, PracticeInterviewFragment.class);
        ListView list = waitForRows(main, 2);
        assertEquals("Paid Practice: Communication Skills", rowText(row(list, 0), R.id.txt_job_list_job));
        assertEquals("Free Practice Interview", rowText(row(list, 1), R.id.txt_job_list_job));
        assertEquals("Practice Interviews", main.getActionBar().getTitle());
        assertFalse(main.findViewById(R.id.img_filter_opportunities).isShown());
        // the drawer opens the screen anew over this one
        Object before = fragment(main, R.id.frame_main);
        openDrawerItem(main, R.string.practice_interviews);
        waitUntil("new practice screen", () -> fragment(main, R.id.frame_main) != before);
        ListView drawerList = (ListView) main.findViewById(R.id.list_jobs);
        waitUntil("practice jobs", () -> rows(drawerList) > 0);
        // the home tile's tags: practice jobs only
        assertEquals(2, rows(drawerList));
        assertTrue(job(drawerList, 0).isTraining() && job(drawerList, 1).isTraining());
        assertFalse(main.findViewById(R.id.img_filter_opportunities).isShown());
    }

    @Test
    public void networkErrorsReplaceOnlyAnEmptyScreen() {
        submitLogin(firstRun(), USER, PASSWORD);
        // The main intent is captured before the backend stops, so the main screen's first loads
        // fail.
        Intent mainIntent = startedActivity(MainActivity.class);
        backend().stop();
        try {
            MainActivity main = start(mainIntent);
            waitUntil("home error", () -> main.findViewById(R.id.txt_home_error).isShown());
            assertEquals("Something went wrong. Please try again.", text(main, R.id.txt_home_error));
            openDrawerItem(main, R.string.my_opportunities);
            waitUntil("list error", () -> main.findViewById(R.id.txt_jobs_error).isShown());
            assertEquals("Something went wrong. Please try again.", text(main, R.id.txt_jobs_error));

            // back online, the drawer opens the list anew over the failed one; a failing page 2
            // then leaves the rows in place
            backend();
            openDrawerItem(main, R.string.my_opportunities);
            ListView list = waitForRows(main, 30);
            // The backend stops after page 1 is loaded, so only the request for page 2 fails.
            backend().stop();
            scrollToEnd(list);
            // the footer opened for page 2; its spinner stops only on a failure
            View pageSpinner = list.findViewById(R.id.progress_bar_footer);
            // A visible footer with its spinner gone marks a page request that ended in failure.
            waitUntil("page 2 failed", () -> ((View) pageSpinner.getParent()).getVisibility() == View.VISIBLE
                    && pageSpinner.getVisibility() == View.GONE);
            assertEquals(30, rows(list));
            // The 30 rows stay and the full-screen error stays hidden, because a failing page must
            // not replace rows already shown.
            assertFalse(main.findViewById(R.id.txt_jobs_error).isShown());

            // back online, scrolling down again asks for the failed page again
            backend();
            // Jumping back to the top lets the next scrollToEnd reach the end of the list again
            // and trigger a new request for page 2.
            list.setSelection(0);
            idle();
            scrollToEnd(list);
            waitUntil("page 2", () -> rows(list) > 30);
        } finally {
            // The finally block repeats the backend() call used above to come back online, so it
            // runs even when an assertion fails.
            backend();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The user drags the list up until its last row is on screen. */
    private static void scrollToEnd(ListView list) {
        // At most 50 drags; the i == 0 term forces at least one drag even when the last row is
        // already visible, so a short list still gets its end-of-list gesture.
        for (int i = 0; i < 50 && (i == 0 || list.getLastVisiblePosition() < list.getCount() - 1); i++) {
            long t = SystemClock.uptimeMillis();
            // Each drag runs from 10 pixels above the bottom edge to 10 pixels below the top, in
            // the middle of the list's width.
            int x = list.getWidth() / 2, from = list.getHeight() - 10, to = 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
            // The up event comes long after the last move, which ends the gesture as a drag that
            // stopped.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, to, 0));
            // Idling after every drag lets the list scroll and load before its last visible
            // position is checked again.
            idle();
        }
    }

    /**
     * Walks the tree depth first: a TextView gives its text, a group gives each child's text
     * followed by a newline, and any other view gives an empty string, so TextViews "A" and "B" in
     * one group give "A\nB\n".
     */
    private static String allText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * Checks every item with String equality, so on duplicates the last match is selected, and
     * with no match the selection stays as it was and the assertion fails.
     */
    private static void choose(Activity activity, int spinnerId, String item) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        assertEquals(item, spinner.getSelectedItem());
    }

    private static SearchView searchView(MainActivity main) {
        // The options menu comes from the Robolectric shadow, and expanding the search item
        // attaches its SearchView before the idle lets it settle.
        android.view.MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.search);
        item.expandActionView();
        idle();
        return (SearchView) item.getActionView();
    }

    // The host's part of startActivityForResult / setResult: the full-screen activity started for
    // a result covers (stops) its caller, which restarts and receives the result when it finishes.

    private static ActivityController<?> controller(Activity activity) {
        // Reads the shadow's private controller field, so this works only for activities started
        // through an ActivityController.
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    private static <T extends Activity> T startForResult(Activity caller, Class<T> cls) {
        // The caller is paused before the new activity is taken and stopped only after, the same
        // order Android uses when a full-screen activity covers another.
        controller(caller).pause();
        T started = next(cls);
        controller(caller).stop();
        return started;
    }

    private static void returnResult(Activity caller, Activity finished) {
        // The filter must already be finishing, so Apply or Reset and Apply has to be clicked
        // before this call.
        assertTrue(finished.isFinishing());
        controller(caller).restart();
        // The result is delivered after the restart and before the resume, together with the
        // finished activity's own intent, result code and result data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        controller(caller).resume();
        idle();
    }
}
