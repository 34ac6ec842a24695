/*
 * Turns taps on link spans in a TextView into opening a verse screen. On finger-up it maps the
 * touch point to a text offset and takes the first URLSpan found there. A URL starting with "B" is
 * split into a book id, a chapter and a verse. The book is looked up on a new thread, and the open
 * is posted back to the main thread. One shared instance keeps weak references to the context and
 * activity that attach stores, so attach must run before a link tap can open anything.
 */
package app.background;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.model.VerseInfo;

public class ClickableLinkMovement extends LinkMovementMethod {

    /**
     * Weak references let a closed screen be garbage-collected even though this shared instance
     * outlives it. Both fields stay null until attach runs.
     */
    private WeakReference<Context> ctxRef;
    private WeakReference<Activity> actRef;

    /**
     * The instance is created when this holder class is first initialised, on the first
     * getInstance call, and class initialisation runs it only once even across threads.
     */
    private static abstract class InstanceHolder {
        private static final ClickableLinkMovement INSTANCE =
                new ClickableLinkMovement();

        static ClickableLinkMovement get() {
            return INSTANCE;
        }
    }

    /**
     * Every event that does not end in a link tap reaches this detector. Its onFling returns true,
     * so a fling counts as consumed, and a long press does nothing.
     */
    final GestureDetector gestureDetector =
            new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

                @Override
                public void onLongPress(MotionEvent e) {
                    // intentionally empty
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {
                    return true;
                }
            });

    /**
     * This runs later, from a main-thread post. If the screen has been collected or is finishing
     * by then, the request is dropped silently. The last two arguments are always 1 and "Link".
     */
    private void openVerse(String bookName, int chapterNumber, int bookNumber,
                           int verseNumber, int totalChapters) {
        Activity host = this.actRef != null ? this.actRef.get() : null;
        if (host == null || host.isFinishing())
            return;

        AppUtils.INSTANCE.openVerseActivity(host, bookName, chapterNumber, bookNumber,
                verseNumber, totalChapters, 1, "Link");
    }

    /**
     * Runs on the worker thread started in onTouchEvent. bookParts[1] is parsed as the book id,
     * and unparseable text becomes 0. If no book is found, nothing opens. The chapter count is
     * also fetched here, off the main thread.
     */
    private void resolveVerseLink(BibleRepository repo, Context ctx,
                                  String[] bookParts, int chapterNumber, int verseNumber) {
        VerseInfo book =
                repo.getBookById(ctx,
                        AppUtils.INSTANCE.parseIntOrDefault(bookParts[1], 0));

        if (book != null) {
            String bookName   = book.getName();
            int bookNumber  = book.getBookNumber();
            int totalChapters = repo.getChapterCount(ctx, bookNumber);

            // openVerse starts an activity, so it is posted to the main looper rather than called
            // from this worker thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // The arguments are positional, passing chapterNumber, bookNumber, verseNumber and
            // totalChapters, so openVerse receives them in that order.
            mainHandler.post(() ->
                    openVerse(bookName, chapterNumber, bookNumber,
                            verseNumber, totalChapters)
            );
        }
    }

    public static ClickableLinkMovement getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Each call replaces the references from the previous screen, so the most recent caller
     * receives link opens.
     */
    public void attach(Context ctx, Activity activity) {
        this.ctxRef = new WeakReference<>(ctx);
        this.actRef = new WeakReference<>(activity);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // Converts view coordinates into layout coordinates by removing padding and adding
            // scroll. For example, a tap at x=120 with 16 px left padding and no scroll gives
            // layout x=104.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);

            // With start and end both at offset, this returns the spans that cover that character.
            URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);

            if (spans.length != 0) {
                Context ctx = this.ctxRef != null ? this.ctxRef.get() : null;
                if (ctx == null) return true;

                String url = spans[0].getURL();

                // Example trace: for "B:43 3:16-18", parts is ["B:43", "3:16-18"] and bookParts is
                // ["B", "43"]. chapterVerseParts is ["3", "16-18"], so the chapter is 3 and
                // verseRange[0] gives verse 16. The end of the range is ignored.
                if (url.startsWith("B")) {
                    BibleRepository repo = BibleRepository.INSTANCE;
                    String[] parts = url.split(" ");
                    if (parts.length > 1) {
                        String[] bookParts = parts[0].split(":");
                        String[] chapterVerseParts = parts[1].split(":");

                        if (bookParts.length > 1 && chapterVerseParts.length > 1) {
                            AppUtils settings = AppUtils.INSTANCE;
                            int chapterNumber   = settings.parseIntOrDefault(chapterVerseParts[0], 0);
                            String[] verseRange = chapterVerseParts[1].split("-");
                            if (verseRange.length > 0) {
                                int verseNumber= settings.parseIntOrDefault(verseRange[0], 0);

                                new Thread(
                                        () -> resolveVerseLink(repo, ctx, bookParts, chapterNumber, verseNumber)
                                ).start();
                            }
                        }
                    }
                    // Every "B" link is reported as consumed, even a malformed one that opens
                    // nothing. Links with other prefixes fall through to the gesture detector and
                    // are not opened here.
                    return true;
                }
            }

        }

        // Down and move events, and finger-up events that hit no link, end up here.
        // super.onTouchEvent is never called.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Private so the only instance is the one getInstance returns.
     */
    private ClickableLinkMovement() {
        super();
    }
}
