package offline.study.bible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import offline.study.bible.euxbzgrade.SplashActivity;

/**
 * The start command's host: Robolectric stands in for the phone. It builds the launcher, runs the
 * main looper, follows each activity the app starts, taps the first item of a screen's list as a
 * user would (a book on Home, a chapter on Chapters) and writes a PNG of every screen it reaches
 * to target/screens. Robolectric's native graphics are not built for every machine (Linux on Arm
 * has none), so the PNGs come from a plain stand-in renderer: each visible view's background
 * colour, a grey box for images and the text of text views, at their laid-out places.
 * Run with: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppHost {
    /**
     * A relative path, so it resolves against the working directory Maven runs in.
     */
    private final File out = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        // The phone's network is validated; the app's server is the stand-in, if it was started
        // (java stubs/server/AppServer.java).
        LocalServer.goOnline(org.robolectric.RuntimeEnvironment.getApplication());
        // The stack mirrors the back stack: the top is the screen in front, and those below it are
        // stopped but not destroyed.
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(Robolectric.buildActivity(SplashActivity.class).setup());
        boolean tapped = false;
        // At most 16 steps, so screens that keep starting one another cannot loop without end.
        for (int step = 0; step < 16 && !stack.isEmpty(); step++) {
            Activity current = stack.peek().get();
            Intent next = waitForNextActivity(current);
            if (next == null && current.isFinishing()) {
                // The screen closed itself: the one below it comes back to the front.
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty())
                    stack.peek().restart().start().resume();
                continue;
            }
            // Every screen is shot at each step it is in front, including a step where it then
            // starts another.
            snapshot(current);
            ArrayList<View> closeAd = new ArrayList<>();
            // The close button is found by its content description; the match is on text contained
            // in it, ignoring case.
            current.getWindow().getDecorView().findViewsWithText(closeAd, "Close ad", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            if (next == null && !closeAd.isEmpty()) {
                // An ad covers the screen: close it, as a user would.
                closeAd.get(0).performClick();
                // The same screen is checked again on the next step, since closing the ad need not
                // start or finish anything.
                continue;
            }
            if (next == null) {
                // Nothing else starts by itself: tap the first item of the screen's list, as a user would.
                RecyclerView list = firstList(current.getWindow().getDecorView());
                // && binds tighter than ||, so the walk stops at the reader only after a tap has
                // been made, and always stops where no list is shown or the list is empty.
                if (tapped && current.getClass().getSimpleName().equals("PetitioHjymt")
                        || list == null || list.getChildCount() == 0)
                    break;
                list.getChildAt(0).performClick();
                tapped = true;
                next = waitForNextActivity(current);
                if (next == null)
                    break;
            }
            // The covered screen is paused and stopped, as Android does, so it can be restarted
            // when the new one finishes.
            stack.peek().pause().stop();
            // The started intent names the screen's class; asSubclass throws if it is not an
            // Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(screen, next).setup());
        }
        System.out.println("AppHost: " + shots + " screens written to " + out.getAbsolutePath());
    }

    /**
     * Up to 100 rounds, each running 200 ms of main-looper time and sleeping 50 ms of real time
     * for background threads: about 5 s real and 20 s looper time before null.
     * getNextStartedActivity consumes what it returns, so intents without a component are dropped
     * here.
     */
    private Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                return next;
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Depth-first in child order: the first shown RecyclerView wins, even if a later one is
     * larger.
     */
    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView && view.isShown())
            return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private void snapshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A screen not yet laid out gives no image and does not advance the shot count.
        if (root.getWidth() == 0 || root.getHeight() == 0)
            return;
        BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        draw(g, root, 0, 0);
        g.dispose();
        // Files are named like "01-SplashActivity.png": a two-digit running number, then the class
        // name.
        ImageIO.write(image, "png", new File(out, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName())));
    }

    private static void draw(Graphics2D g, View view, int parentX, int parentY) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0)
            return;
        // Positions are taken relative to the window; translation is added so moved views land
        // where they were drawn.
        int x = parentX + view.getLeft() + Math.round(view.getTranslationX());
        int y = parentY + view.getTop() + Math.round(view.getTranslationY());
        if (view.getBackground() instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) view.getBackground()).getColor(), true));
            g.fillRect(x, y, view.getWidth(), view.getHeight());
        }
        if (view instanceof ImageView) {
            g.setColor(Color.LIGHT_GRAY);
            // Images are drawn as grey ovals inset by 2 px, whatever their content.
            g.fillOval(x + 2, y + 2, view.getWidth() - 4, view.getHeight() - 4);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            g.setColor(new Color(text.getCurrentTextColor(), true));
            // The text size is in pixels (1 dp is 1 px at mdpi); at least 8, so very small text
            // stays drawable.
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, Math.round(text.getTextSize()))));
            int lineHeight = g.getFontMetrics().getHeight();
            int line = y + text.getPaddingTop() + g.getFontMetrics().getAscent();
            StringBuilder row = new StringBuilder();
            // Words wrap greedily at the view width minus the left padding. A word wider than the
            // view goes on its own line unbroken, and newlines in the text are not treated as
            // breaks.
            for (String word : text.getText().toString().split(" ")) {
                if (row.length() > 0 && g.getFontMetrics().stringWidth(row + " " + word) > view.getWidth() - text.getPaddingLeft()) {
                    g.drawString(row.toString(), x + text.getPaddingLeft(), line);
                    line += lineHeight;
                    row.setLength(0);
                }
                row.append(row.length() > 0 ? " " : "").append(word);
            }
            g.drawString(row.toString(), x + text.getPaddingLeft(), line);
        }
        if (view instanceof ViewGroup) {
            // g.create moves the origin to this view and clips to its bounds, so each child's
            // offset is only the negated scroll.
            Graphics2D clip = (Graphics2D) g.create(x, y, view.getWidth(), view.getHeight());
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                draw(clip, ((ViewGroup) view).getChildAt(i), -view.getScrollX(), -view.getScrollY());
            clip.dispose();
        }
    }
}
