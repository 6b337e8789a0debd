/*
 * Drives the app end to end in one JVM. The constructor starts a CampusApiServer on a free port,
 * publishes that port in a system property, installs a URL handler once per JVM, and swaps the
 * AsyncTask executor for a paused one. launch pushes the launcher activity. step parses one
 * command, acts on the top activity, its dialog or its toolbar, and then calls settle, which keeps
 * pumping the main looper, the queued tasks and the activity stack until the app stops moving.
 * screen and texts render the view tree as plain text for assertions.
 */
package id.ac.syvatro.myummstudent;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import campusapi.CampusApiServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric the way Android would: it starts the stub campus API, routes every
 * http/https request of the app to it, launches the manifest's launcher activity, follows each
 * activity the app starts or finishes, and acts as a user through {@link #step(String)}.
 */
public class AppDriver implements AutoCloseable {

    private final CampusApiServer server;
    /**
     * AsyncTask work is queued here and only runs when settle calls runAll, so a test controls
     * when background fetches happen.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * Mirrors the back stack: the last controller is the activity on screen, and followActivities
     * removes entries as their activities finish.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Implicit intents (browser links) the app started; nothing on this host opens them. */
    public final List<String> opened = new ArrayList<>();

    /**
     * A test's own answers, for a server that answers otherwise than the stub: a request whose path
     * and query hold a key gets that key's body (status 200) instead of the stub's answer.
     */
    public static final Map<String, String> replies = new LinkedHashMap<>();

    /**
     * replies is static and outlives a harness, so it is emptied here to keep one test's canned
     * bodies out of the next.
     */
    private AppDriver() throws IOException {
        replies.clear();
        // Port 0 lets the OS choose a free port, and the chosen port is written to the property
        // the URL handler reads on each request.
        server = CampusApiServer.start(0);
        System.setProperty("campusapi.port", String.valueOf(server.getPort()));
        // Routing is installed only once per JVM, but because the port is read per request, a
        // second harness still reaches its own server.
        routeToStub();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Starts the manifest's launcher entry (MAIN/LAUNCHER) of that simple class name. */
    public static AppDriver launch(String launcher) throws IOException {
        AppDriver driver = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent start = null;
        for (android.content.pm.ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.endsWith("." + launcher)) {
                start = new Intent(main).setClassName(app, info.activityInfo.name);
            }
        }
        if (start == null) {
            throw new AssertionError(launcher + " is no launcher entry of the manifest");
        }
        // Pushing starts the activity directly, and settle then runs its first fetches and any
        // activity it forwards to.
        driver.push(start);
        driver.settle();
        return driver;
    }

    /** Only the first harness of a JVM can set the factory; it reads the stub's port on every request. */
    private static void routeToStub() throws IOException {
        // URL.setURLStreamHandlerFactory throws an Error if it is called a second time in a JVM,
        // so a system property records that it has already been done.
        if (System.getProperty("campusapi.routed") != null) {
            return;
        }
        // This URL is created before the factory is installed, so it keeps the JDK's own http
        // handler; using it as the context below makes the rewritten URL use that handler instead
        // of coming back through toStub again.
        final URL plain = new URL("http://127.0.0.1/");
        final URLStreamHandler toStub = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                // Canned replies are checked in insertion order against the path plus query
                // (getFile), and the first contained key wins; for example, key
                // "mahasiswa/wisuda/" catches "/api/mahasiswa/wisuda/123?x=1".
                for (Map.Entry<String, String> reply : replies.entrySet()) {
                    if (u.getFile().contains(reply.getKey())) {
                        return answer(u, reply.getValue());
                    }
                }
                return new URL(plain, "http://127.0.0.1:" + System.getProperty("campusapi.port") + u.getFile()).openConnection();
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                return openConnection(u);
            }
        };
        // Returning null for other protocols leaves them, such as file and jar, on the default
        // handlers.
        URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? toStub : null);
        System.setProperty("campusapi.routed", "true");
    }

    /**
     * Builds a fake connection that always reports 200 and serves the given body. connect does
     * nothing, and anything the app writes goes to a throwaway buffer. Each getInputStream call
     * returns a fresh stream that starts at the first byte.
     */
    private static URLConnection answer(URL u, String body) {
        return new HttpURLConnection(u) {
            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }

            @Override
            public int getResponseCode() {
                return HTTP_OK;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public OutputStream getOutputStream() {
                return new ByteArrayOutputStream();
            }
        };
    }

    /**
     * Throws once every activity has finished, so later steps fail with a clear message instead of
     * an index error.
     */
    public Activity current() {
        if (stack.isEmpty()) {
            throw new AssertionError("the app has closed");
        }
        return stack.get(stack.size() - 1).get();
    }

    /** Makes the stub unreachable, as when the phone has no connection. */
    public void stopServer() {
        server.stop();
    }

    @Override
    public void close() {
        server.stop();
    }

    /**
     * One user action: type ID TEXT, click ID|TEXT, menu TITLE, up, tab TITLE, row LIST_ID INDEX|TEXT,
     * dialog BUTTON, back. IDs are the layouts' view ids; a click on a view without one names its text.
     */
    public void step(String step) {
        // Splits into at most three parts so free text keeps its spaces: "type nimInput a b" gives
        // ["type", "nimInput", "a b"].
        String[] part = step.trim().split("\\s+", 3);
        String arg = part.length > 1 ? part[1] : "";
        String rest = part.length > 2 ? part[2] : "";
        switch (part[0]) {
            case "type":
                // For a SearchView, submit=true sends the query as if the user pressed search; any
                // other view must be an EditText or the cast throws.
                View field = find(arg);
                if (field instanceof SearchView) {
                    ((SearchView) field).setQuery(rest, true);
                } else {
                    ((EditText) field).setText(rest);
                }
                break;
            case "click":
                // Takes everything after "click ", so a label of several words can be named when
                // the view has no id.
                View button = find(step.trim().substring(6).trim());
                if (!button.isEnabled()) {
                    throw new AssertionError(arg + " is disabled");
                }
                button.performClick();
                break;
            case "menu":
                // Uses the first Toolbar in the window. performIdentifierAction dispatches the
                // item like a tap and reaches onOptionsItemSelected. Titles match regardless of
                // case, and a match settles and returns without reaching the final settle.
                Menu menu = findAll(current().getWindow().getDecorView(), Toolbar.class).get(0).getMenu();
                String title = step.trim().substring(5).trim();
                for (int i = 0; i < menu.size(); i++) {
                    if (title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                        menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                        settle();
                        return;
                    }
                }
                throw new AssertionError("no menu item " + title);
            case "up":
                // The navigation button is recognised by sharing the toolbar's navigation content
                // description; if no view has it, the step quietly does nothing.
                Toolbar toolbar = findAll(current().getWindow().getDecorView(), Toolbar.class).get(0);
                for (View v : findAll(toolbar, View.class)) {
                    if (v.getContentDescription() != null && v.getContentDescription().equals(toolbar.getNavigationContentDescription())) {
                        v.performClick();
                    }
                }
                break;
            case "tab":
                selectTab(step.trim().substring(4).trim());
                break;
            case "row":
                clickRow((AdapterView<?>) find(arg), rest);
                break;
            case "dialog":
                pressDialogButton(step.trim().substring(7).trim());
                break;
            case "back":
                // Calls the activity's back handling directly; a finish it causes is noticed by
                // followActivities during the settle below.
                current().onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        settle();
    }

    /**
     * Runs the app until nothing is left to do: main looper, AsyncTasks, app threads, image loads,
     * and delayed work up to 3.6 s of the app's clock (and 0.2 s of real time) after the last of them.
     */
    public void settle() {
        long deadline = System.currentTimeMillis() + 30000;
        long lastBusy = System.currentTimeMillis();
        int quiet = 0;
        while ((quiet < 18 || System.currentTimeMillis() - lastBusy < 200) && System.currentTimeMillis() < deadline) {
            shadowMainLooper().idleFor(Duration.ofMillis(200));
            boolean busy = background.runAll() > 0;
            busy |= followActivities();
            if (appThreadsBusy()) {
                busy = true;
                // A short real sleep gives a live app thread time to finish rather than spinning
                // the loop.
                sleep(20);
            }
            if (busy) {
                lastBusy = System.currentTimeMillis();
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /**
     * Counts as busy any other thread whose stack holds a frame of the app's package or of a class
     * ending in EngineRunnable; idle threads with no such frame are ignored.
     */
    private static boolean appThreadsBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().startsWith("id.ac.syvatro") || frame.getClassName().endsWith("EngineRunnable")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Drains every intent the app started. One with no component is an implicit intent, recorded
     * as "action data" in opened; the rest are pushed. Finishing activities are then closed and
     * dropped. If that changes which controller is on top, the revealed activity is restarted and
     * resumed, as when Android returns to it. Returns whether anything changed.
     */
    private boolean followActivities() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                opened.add(next.getAction() + " " + next.getData());
            } else {
                push(next);
            }
            changed = true;
        }
        // The top is captured after the pushes, so a newly started activity that stays on top is
        // not restarted.
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        changed |= stack.removeIf(controller -> {
            if (controller.get().isFinishing()) {
                controller.close();
                return true;
            }
            return false;
        });
        if (!stack.isEmpty() && stack.get(stack.size() - 1) != top) {
            stack.get(stack.size() - 1).restart().resume();
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app starts a missing activity " + intent.getComponent(), e);
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    /** The topmost showing dialog, if any. */
    public Dialog dialog() {
        // Searches from the newest dialog backwards and skips dismissed ones, so the most recent
        // dialog still showing is returned.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Resolves the id name to a resource id (0 when no such id exists) and looks in the showing
     * dialog first, then the activity. Only when the id is 0, a shown TextView whose text equals
     * the name regardless of case is used; the last such view in tree order wins. Throws if
     * nothing is found or the view is hidden.
     */
    private View find(String idName) {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = dialog();
        View view = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        for (TextView text : findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if (id == 0 && text.isShown() && text.getText().toString().equalsIgnoreCase(idName)) {
                view = text;
            }
        }
        if (view == null || !view.isShown()) {
            throw new AssertionError("no view " + idName + " shown on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /**
     * A tab with a custom view is matched on all the texts in that view; otherwise its own text is
     * used. The first tab whose text matches regardless of case is chosen.
     */
    private void selectTab(String title) {
        TabLayout tabs = findAll(current().getWindow().getDecorView(), TabLayout.class).get(0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            String text = tab.getCustomView() != null ? texts(tab.getCustomView()) : String.valueOf(tab.getText());
            if (text.trim().equalsIgnoreCase(title)) {
                tab.select();
                // Nothing draws here, so the pager's smooth scroll would never end.
                findAll(tabs.getRootView(), ViewPager.class).get(0).setCurrentItem(i, false);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /**
     * An all-digit argument picks that index; otherwise the first row whose rendered text contains
     * the argument is chosen. A digit string too long for an int throws NumberFormatException. A
     * row that is off screen is built fresh from the adapter. A row with its own click listener
     * gets the click; otherwise performItemClick reaches the list's item listener.
     */
    private void clickRow(AdapterView<?> list, String which) {
        Adapter adapter = list.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getCount() && position < 0; i++) {
            if (which.matches("\\d+") ? i == Integer.parseInt(which) : texts(adapter.getView(i, null, list)).contains(which)) {
                position = i;
            }
        }
        if (position < 0) {
            throw new AssertionError("no row " + which);
        }
        int child = position - list.getFirstVisiblePosition();
        View row = child >= 0 && child < list.getChildCount() ? list.getChildAt(child) : adapter.getView(position, null, list);
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, position, adapter.getItemId(position));
        }
    }

    /**
     * Only Button views in the top dialog are matched, regardless of case, and the first shown
     * match is clicked.
     */
    private void pressDialogButton(String text) {
        Dialog dialog = dialog();
        if (dialog == null) {
            throw new AssertionError("no dialog is showing");
        }
        for (TextView button : findAll(dialog.getWindow().getDecorView(), android.widget.Button.class)) {
            if (button.isShown() && button.getText().toString().equalsIgnoreCase(text)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no dialog button " + text);
    }

    /** Every toast text shown since the app started, oldest first. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        return texts;
    }

    /** What the user sees: the screen's texts and list rows, the dialog on top, toasts and opened links. */
    public String screen() {
        if (stack.isEmpty()) {
            return "== the app has closed\n";
        }
        StringBuilder out = new StringBuilder("== screen: " + current().getClass().getSimpleName() + "\n");
        out.append(texts(current().getWindow().getDecorView())).append('\n');
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("== dialog:\n").append(texts(dialog.getWindow().getDecorView())).append('\n');
        }
        for (String toast : toasts()) {
            out.append("== toast: ").append(toast).append('\n');
        }
        for (String link : opened) {
            out.append("== opened: ").append(link).append('\n');
        }
        return out.toString();
    }

    /** The texts of the shown views under root, one per line; list rows as "- a | b". */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString().trim();
    }

    /**
     * Subtrees that are INVISIBLE or GONE are skipped. Lists are rendered from their adapters, so
     * off-screen rows are included. An expandable list shows groups as "- " lines and, only for
     * expanded groups, children as "  - " lines. An empty list shows its empty view. An empty
     * EditText with hint "NIM" renders as "[(NIM)]". Checkboxes get a "[x] " or "[ ] " prefix.
     * Blank texts are dropped.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ExpandableListView) {
            ExpandableListView list = (ExpandableListView) view;
            android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
            for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                out.append("- ").append(texts(adapter.getGroupView(g, false, null, list)).replace('\n', ' ')).append('\n');
                for (int c = 0; list.isGroupExpanded(g) && c < adapter.getChildrenCount(g); c++) {
                    out.append("  - ").append(texts(adapter.getChildView(g, c, false, null, list)).replace("\n", " | ")).append('\n');
                }
            }
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                out.append("- ").append(texts(adapter.getView(i, null, list)).replace("\n", " | ")).append('\n');
            }
            if ((adapter == null || adapter.getCount() == 0) && list.getEmptyView() != null) {
                out.append(texts(list.getEmptyView())).append('\n');
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Only an empty EditText falls back to its hint; an empty TextView yields "" and is
            // dropped below.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "(" + text.getHint() + ")";
            if (view instanceof CompoundButton) {
                shown = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + shown;
            } else if (view instanceof EditText) {
                shown = "[" + shown + "]";
            }
            if (!shown.trim().isEmpty()) {
                out.append(shown.trim()).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A ViewPager keeps neighbouring pages attached, so children whose layout-params
                // position is not the current item are skipped to show just the visible page.
                boolean otherPage = group instanceof ViewPager
                        && ((ViewPager) group).getCurrentItem() != (int) ReflectionHelpers.getField(child.getLayoutParams(), "position");
                // Inside a SearchView only child ViewGroups are visited, which leaves out its
                // direct TextView children.
                if (!otherPage && (!(view instanceof SearchView) || child instanceof ViewGroup)) {
                    collect(child, out);
                }
            }
        }
    }

    /**
     * Walks depth-first, root before children, so get(0) in the callers is the outermost match.
     */
    private static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Draws the current screen (and the dialog on top) into target/NAME.png. */
    public File screenshot(String name) throws IOException {
        View decor = current().getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a decor that has not been laid out still
        // gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // A dialog is drawn over a half-transparent black layer, centred on the screen.
            canvas.drawColor(0x88000000);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target", name + ".png");
        // Creates the target directory when it is missing, so the stream below can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        return file;
    }
}
