package unnamed;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.R;
import androidx.transition.Visibility;

import com.google.android.gms.common.Feature;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Static helpers shared across the app, plus instance methods that wrap the AtomicRefs field
 * updaters. loggingEnabled gates every file write made through the log helpers.
 */
abstract public class CommonUtils {
    public static SharedCacheState sharedState;
    public static boolean fallbackRequired = true;
    public static Method getDeferredMethod;
    public static boolean isValid;
    
    
    public static final int[] EMPTY_INT_ARRAY = {};
    public static final Object[] EMPTY_OBJECT_ARRAY = {};
    public static final SharedCacheState EMPTY_HOLDER = new SharedCacheState(null, null, null);
    public static final long[] bitMasks = {-9187201950435737345L, -1L};
    
    
    
    static public Method reorderBarrierMethod;
    static public Method inorderBarrierMethod;
    static public boolean methodLookedUp;
    static public boolean loggingEnabled = false;
    public static final Feature telemetryFeature = new Feature("CLIENT_TELEMETRY", -1, 1L, false);
    public static final Feature[] telemetryFeatures = {telemetryFeature};
    
    static {
        // Forces the low eight bits of the first mask to one, whatever the literal holds. The
        // array is final, but its elements stay writable.
        bitMasks[0] = bitMasks[0] & ~0xffL | 0xffL;
    }
    
    
    /**
     * Does nothing unless loggingEnabled is set. Each call opens the file in append mode and
     * closes it before returning, so earlier lines are kept. Any failure is only logged to logcat
     * and is never thrown.
     */
    public static void appendToLogFile(String message) {
        if (!loggingEnabled) {
            return;
        }
        try {
            long currentTime = System.currentTimeMillis();
            // A fresh formatter is made on each call because SimpleDateFormat is not thread-safe.
            // Locale.ROOT keeps the timestamp digits the same under every device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            String dateTime = sdf.format(new Date(currentTime));
            File logFile = AppStorage.getLogDirectory();
            File textFile = new File(logFile, "logFile.txt");
            
            try (FileWriter fileWriter = new FileWriter(textFile, true)) {
                fileWriter.write(dateTime + ": " + message + "\n");
            }
            
        } catch (Exception error) {
            Log.e("CalcTape", "Cannot append text to log file", error);
        }
    }
    
    /**
     * Renders bytes as a printable, C-style escaped string. Example: {'a', 10, 0, -1} becomes
     * a\n\000\377.
     */
    public static String escapeBytes(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length);
        int index = 0;
        while (true) {
            if (index < bytes.length) {
                byte c = bytes[index];
                switch (c) {
                    
                    case 7: {
                        stringBuilder.append("\\a");
                        index++;
                        break;
                    }
                    case 8: {
                        stringBuilder.append("\\b");
                        index++;
                        break;
                    }
                    case 9: {
                        stringBuilder.append("\\t");
                        index++;
                        break;
                    }
                    case 10: {
                        stringBuilder.append("\\n");
                        index++;
                        break;
                    }
                    case 11: {
                        stringBuilder.append("\\v");
                        index++;
                        break;
                    }
                    case 12: {
                        stringBuilder.append("\\f");
                        index++;
                        break;
                    }
                    case 13: {
                        stringBuilder.append("\\r");
                        index++;
                        break;
                    }
                    case 34: {
                        stringBuilder.append("\\\"");
                        index++;
                        break;
                    }
                    case 39: {
                        stringBuilder.append("\\'");
                        index++;
                        break;
                    }
                    case 92: {
                        stringBuilder.append("\\\\");
                        index++;
                        break;
                    }
                    default: {
                        // outside printable ASCII: write as octal escape
                        if (c < 0x20 || c > 0x7e) {
                            stringBuilder.append('\\');
                            // Three octal digits cover eight bits as 2+3+3. The masks drop the
                            // sign extension of negative bytes, so -1 gives 3, 7, 7.
                            stringBuilder.append((char) (((c >>> 6) & 0x3) + '0'));
                            stringBuilder.append((char) (((c >>> 3) & 0x7) + '0'));
                            stringBuilder.append((char) (((c) & 0x7) + '0'));
                        } else {
                            stringBuilder.append((char) c);
                        }
                        index++;
                    }
                    
                } // end switch
            } else {
                break;
            }
        }
        
        return stringBuilder.toString();
    }
    
    
    /**
     * Searches only the first toIndex elements, which must be sorted ascending. Returns a matching
     * index, any one when values repeat. A miss returns -(insertion point + 1), which is always
     * negative; toIndex 0 gives -1.
     */
    public static final int binarySearchLongs(long[] array, int toIndex, long element) {
        int low = 0;
        int high = toIndex - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even if low + high overflows int.
            int mid = (low + high) >>> 1;
            long midVal = array[mid];
            if (midVal < element) {
                low = mid + 1;
            } else if (midVal <= element) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return -(low + 1);
    }
    
    
    
    /**
     * Same contract as binarySearchLongs, with the arguments in a different order.
     */
    public static final int binarySearchInts(int toIndex, int element, int[] array) {
        int low = 0;
        int high = toIndex - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midVal = array[mid];
            if (midVal < element) {
                low = mid + 1;
            } else if (midVal <= element) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return -(low + 1);
    }
    
    
    /**
     * Returns null when the start and end translations already match, so callers must handle null.
     * Example: a saved end position x of 120, viewPosX 100 and a current translationX of 5 give
     * fromX 25.
     */
    public static ObjectAnimator createTranslationAnimator(final View view, TransitionValues endValues,
                                                           int viewPosX, int viewPosY, float startX, float startY,
                                                           float endX, float endY, TimeInterpolator interpolator,
                                                           Visibility self) {
        float startTranslationX = view.getTranslationX();
        float startTranslationY = view.getTranslationY();
        int[] endPosition = (int[]) endValues.view.getTag(R.id.transition_position);
        float fromX;
        float fromY;
        // The transition_position tag on the end view takes precedence over startX and startY.
        if (endPosition != null) {
            fromX = (float) (endPosition[0] - viewPosX) + startTranslationX;
            fromY = (float) (endPosition[1] - viewPosY) + startTranslationY;
        } else {
            fromX = startX;
            fromY = startY;
        }
        // The start translation is applied before any animator exists, so the view sits at the
        // start even when null is returned.
        view.setTranslationX(fromX);
        view.setTranslationY(fromY);
        if (fromX == endX && fromY == endY) {
            return null;
        }
        final ObjectAnimator translationAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, fromX, endX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, fromY, endY)
        );
        // The listener receives the translation the view had before this call.
        TranslationListener listener = new TranslationListener(view, endValues.view, startTranslationX, startTranslationY);
        self.a(listener);
        translationAnimator.addListener(listener);
        translationAnimator.setInterpolator(interpolator);
        
        return translationAnimator;
    }
    
    
    /**
     * Builders produce their own job. Other nodes run directly when the context is exactly
     * EmptyContext.INSTANCE, compared by identity, and are queued on that context otherwise.
     */
    public static Job createAnimatedNode(ExpressionNode node, ParseContext withInit, ParseContext context) {
        Job job;
        if (node instanceof ExpressionBuilder) {
            job = ((ExpressionBuilder) node).build(context, withInit);
        } else {
            CoroutineContext coroutineContext = context.context;
            if (coroutineContext == EmptyContext.INSTANCE) {
                job = new DirectDispatcher(node, context, withInit);
            } else {
                job = new QueuedDispatcher(context, coroutineContext, node, withInit);
            }
        }
        return job;
    }
    
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.hypot(dx, dy);
    }
    
    /**
     * Returns the largest distance from (startX, startY) to one of the four corners of a w x h rectangle.
     */
    public static float maxDistance(float startX, float startY, float w, float h) {
        float distanceStartToTopLeft = distance(startX, startY, 0f, 0f);
        float distanceStartToTopRight = distance(startX, startY, w, 0f);
        float distanceStartToBottomRight = distance(startX, startY, w, h);
        float distanceStartToBottomLeft = distance(startX, startY, 0f, h);
        
        // Strict comparisons send ties to the later corner; the returned length is the same either
        // way. Example: start (0, 0) in a 100 x 50 rectangle returns the bottom-right distance,
        // about 111.8.
        if (distanceStartToTopLeft > distanceStartToTopRight &&
                distanceStartToTopLeft > distanceStartToBottomRight &&
                distanceStartToTopLeft > distanceStartToBottomLeft) {
            return distanceStartToTopLeft;
        } else if (distanceStartToTopRight > distanceStartToBottomRight &&
                distanceStartToTopRight > distanceStartToBottomLeft) {
            return distanceStartToTopRight;
        } else if (distanceStartToBottomRight > distanceStartToBottomLeft) {
            return distanceStartToBottomRight;
        } else {
            return distanceStartToBottomLeft;
        }
    }
    
    /**
     * API 29 and later use the public call, and API 28 reports an error instead. Lower levels look
     * up the Canvas methods by reflection.
     */
    public static void setReorderBarrier(Canvas canvas, boolean isForward) {
        if (Build.VERSION.SDK_INT >= 29) {
            if (isForward) {
                CanvasBarrier.enableReorderBarrier(canvas);
            } else {
                CanvasBarrier.disableReorderBarrier(canvas);
            }
        } else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            if (!methodLookedUp) {
                try {
                    Method declaredMethod = Canvas.class.getDeclaredMethod("insertReorderBarrier");
                    reorderBarrierMethod = declaredMethod;
                    declaredMethod.setAccessible(true);
                    Method declaredMethod2 = Canvas.class.getDeclaredMethod("insertInorderBarrier");
                    inorderBarrierMethod = declaredMethod2;
                    declaredMethod2.setAccessible(true);
                } catch (NoSuchMethodException unused) {
                    // ignore
                }
                // Set even when the lookup fails, so missing methods are searched for only once
                // and later calls do nothing.
                methodLookedUp = true;
            }
            try {
                if (isForward) {
                    Method method2 = reorderBarrierMethod;
                    if (method2 != null) {
                        method2.invoke(canvas);
                    }
                }
                if (!isForward) {
                    Method method3 = inorderBarrierMethod;
                    if (method3 != null) {
                        method3.invoke(canvas);
                    }
                }
            } catch (IllegalAccessException unused2) {
                // ignore
            } catch (InvocationTargetException e) {
                // An exception thrown inside the Canvas method is rethrown unchecked with its
                // original cause.
                throw new RuntimeException(e.getCause());
            }
        } else {
            ErrorUtils.error("This method doesn't work on Pie!");
        }
    }
    
    
    /**
     * True when both are the same reference, including both null. A null first argument with a
     * non-null second gives false; otherwise first.equals decides.
     */
    public static boolean equalsNullable(Object first, Object second) {
        boolean result = true;
        if (first != second) {
            if (first == null || !first.equals(second)) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Any reflection failure, a null result or an element that is not an int[] yields the empty
     * set. Otherwise the platform's own set instance is returned, not a copy.
     */
    public static Set<int[]> loadEmojiConsistencySet() {
        try {
            Class<?> emojiConsistencyClass = Class.forName("android.text.EmojiConsistency");
            Method getEmojiConsistencySetMethod = emojiConsistencyClass.getMethod("getEmojiConsistencySet");
            Object data = getEmojiConsistencySetMethod.invoke(null);
            if (data == null) {
                return Collections.EMPTY_SET;
            }
            Set<int[]> set = (Set<int[]>) data;
            Iterator<?> it = set.iterator();
            // An empty set exits on the first check and is returned as is.
            do {
                if (!it.hasNext()) {
                    return set;
                }
            } while (it.next() instanceof int[]);
            return Collections.EMPTY_SET;
            
        } catch (Throwable th) {
            return Collections.EMPTY_SET;
        }
    }
    
    
    /**
     * Element 0 is this method itself, so index 1 is the caller. Example output: ".(Foo.java:42)
     * bar()".
     */
    public static String getCallerMethodInfo() {
        Throwable t = new Throwable();
        StackTraceElement element = t.getStackTrace()[1];
        return ".(" + element.getFileName() + ":" + element.getLineNumber() + ") " + element.getMethodName() + "()";
    }
    
    
    /**
     * Like getCallerMethodInfo, but without the method name.
     */
    public static String getCallerLocation() {
        Throwable t = new Throwable();
        StackTraceElement element = t.getStackTrace()[1];
        return ".(" + element.getFileName() + ":" + element.getLineNumber() + ")";
    }
    
    public static void logInfoBilling(String message) {
        Log.i("CalcTapeBilling", message);
        appendToLogFile(message);
    }
    
    public static void logError(String message) {
        Log.e("CalcTape", message);
        appendToLogFile(message);
    }
    
    /**
     * Only the message reaches the log file; the throwable goes to logcat alone.
     */
    public static void logErrorWithThrowable(String message, Throwable throwable) {
        Log.e("CalcTape", message, throwable);
        appendToLogFile(message);
    }
    
    /**
     * View.NO_ID maps to "UNKNOWN". An id the resources cannot resolve is passed to
     * StringFormatter.formatIntOrDefault with "?".
     */
    public static String getResourceName(Context context, int resourceId) {
        try {
            return resourceId != View.NO_ID ? context.getResources().getResourceEntryName(resourceId) : "UNKNOWN";
        } catch (Exception ex) {
            return StringFormatter.formatIntOrDefault(resourceId, "?");
        }
    }
    
    public static String getViewResourceName(View view) {
        try {
            return view.getContext().getResources().getResourceEntryName(view.getId());
        } catch (Exception ex) {
            return "UNKNOWN";
        }
    }
    
    
    /**
     * Inputs that are not a DeferredJob are returned unchanged. For a DeferredJob the result is
     * built once and stored in cachedJob, so later calls return the same instance.
     */
    public static Job withDefaultContext(Job job) {
        DeferredJob deferred;
        Job resultJob = job;
        if (job instanceof DeferredJob) {
            deferred = (DeferredJob) job;
        } else {
            deferred = null;
        }
        if (deferred != null) {
            Job delegate = deferred.cachedJob;
            if (delegate != null) {
                resultJob = delegate;
            } else {
                Handle existingJob = (Handle) deferred.getContext().get(CoroutineKeys.KEY);
                // With a Handle under CoroutineKeys.KEY, the deferred job is wrapped in a
                // ChildJob. Without one, the deferred job caches itself.
                Job wrappedHandle = existingJob != null ? new ChildJob(existingJob, deferred) : deferred;
                deferred.cachedJob = wrappedHandle;
                return wrappedHandle;
            }
        }
        return resultJob;
    }
    
    
    /**
     * The fraction is not clamped, so 2 extrapolates past endValue. This form returns endValue
     * exactly at fraction 1. Example: lerp(10, 20, 0.25) is 12.5.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        return ((1 - fraction) * startValue) + (fraction * endValue);
    }
    
    
    /**
     * The empty context is matched by identity and leaves base untouched. Otherwise each element
     * of context is folded onto base.
     */
    public static CoroutineContext mergeContexts(CoroutineContext base, CoroutineContext context) {
        if (context == EmptyContext.INSTANCE) {
            return base;
        }
        return (CoroutineContext) context.fold(base, new ContextElement((byte) 1));
    }
    
    
    public static void setSuppressLayout(ViewGroup group, boolean enabled) {
        // Below API 29 the call is attempted until it first throws NoSuchMethodError. After that,
        // fallbackRequired stays false for the rest of the process.
        if (Build.VERSION.SDK_INT >= 29) {
            LayoutSuppressor.setSuppressLayout(group, enabled);
        } else if (fallbackRequired) {
            
            try {
                LayoutSuppressor.setSuppressLayout(group, enabled);
            } catch (NoSuchMethodError noSuchMethod) {
                // method does not exist on some devices, disable it from being
                // called from now on
                fallbackRequired = false;
            }
        }
    }
    
    
    /**
     * The origin and every segment go through the same transformer, and segment order is kept.
     */
    public static final TransformedPath transformBounds(TransformedPath path, Matrix localTransform) {
        PointTransformer expanded = new PointTransformer(
                new float[2],
                localTransform,
                (byte) 5,
                false
        );
        // The transformed origin comes back packed in a long, which extractX and extractY unpack.
        long point = PointMath.transformPoint(
                PointFactory.create(path.originX, path.originY),
                expanded);
        ViewState polyEdges = ColorUtilsBase.createDefaultState();
        List list = path.segments;
        for (int index = 0, surfacesSize = list.size(); index < surfacesSize; index++) {
            final EdgeBase edgeBase = (EdgeBase) list.get(index);
            polyEdges.add(edgeBase.transform(expanded));
        }
        ViewState polys = ColorUtilsBase.activateSession(polyEdges);
        return new TransformedPath(polys, PointMath.extractX(point), PointMath.extractY(point));
    }
    
    
    /**
     * Turns a half-open bound into an inclusive IntRange; for example, (3, 7) gives 3..6. An
     * endExclusive of Integer.MIN_VALUE returns EMPTY, since subtracting one would wrap to
     * Integer.MAX_VALUE.
     */
    public static IntRange createRange(int start, int endExclusive) {
        return endExclusive <= Integer.MIN_VALUE ? IntRange.EMPTY : new IntRange(start, endExclusive - 1, 1);
    }
    
    public static String formatLabel(int value, String prefix) {
        return StringFormatter.formatIntOrDefault(value, prefix);
    }
    
    
    /**
     * Atomically replaces the state with ResultState.DEFAULT and returns the previous value.
     */
    public ResultState swapFirstState(StateOwner instance) {
        ResultState stateResult = ResultState.DEFAULT;
        return (ResultState) AtomicRefs.state.getAndSet(instance, stateResult);
    }
    
    /**
     * Atomically swaps the head for WaiterNode.EMPTY and returns the old head.
     */
    public WaiterNode swapSecondState(StateOwner instance) {
        return (WaiterNode) AtomicRefs.head.getAndSet(instance, WaiterNode.EMPTY);
    }
    
    
    /**
     * An ordered write with no immediate visibility guarantee to other threads.
     */
    public void lazySetNext(WaiterNode instance, WaiterNode next) {
        AtomicRefs.next.lazySet(instance, next);
    }
    
    public void lazySetThread(WaiterNode instance, Thread thread) {
        AtomicRefs.thread.lazySet(instance, thread);
    }
    
    
    public boolean casState(StateOwner instance, ResultState expect, ResultState update) {
        return AnimatorUtils.compareAndSet(AtomicRefs.state, instance, expect, update);
    }
    
    public boolean casValue(WaiterOwner instance, Object expect, Object update) {
        return AnimatorUtils.compareAndSet(AtomicRefs.value, instance, expect, update);
    }
    
    /**
     * Compares and sets the head field through AtomicRefs.head.
     */
    public boolean casNext(WaiterOwner instance, WaiterNode expect, WaiterNode update) {
        return AnimatorUtils.compareAndSet(AtomicRefs.head, instance, expect, update);
    }
    
    
    
    /**
     * Empty by default; subclasses may override.
     */
    public void onFabAttached(FloatingActionButton button) {
    }
    
    public void onDetached() {
    }
    
}
