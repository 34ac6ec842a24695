/*
 * Stand-in for io.realm.annotations.RealmModule (Realm Java's native library cannot run off the
 * device): names the model classes a configuration's schema holds.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface RealmModule {
    /**
     * Realm's annotation also has allClasses() and library().
     */
    Class<?>[] classes() default {};
}
