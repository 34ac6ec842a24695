package app.ads;

import android.content.Context;

import java.util.function.Function;

/**
 * Function adapter that binds a key and context, so mapping a string resolves it through
 * AppUtils.colorForKey.
 */
public final class StringMapper implements Function {
    public final String key;
    public final Context context;

    public StringMapper(String key, Context context) {
        this.key = key;
        this.context = context;
    }
    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }
    @Override
    public final Object apply(Object obj) {
        // Throws ClassCastException if the input is not a String.
        return AppUtils.colorForKey(this.key, this.context, (String) obj);
    }
    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
