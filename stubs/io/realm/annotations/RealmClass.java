/*
 * Stand-in for io.realm.annotations.RealmClass (Realm Java's native library cannot run off the
 * device): gives a model class its realm class (table) name when that differs from the Java name.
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
public @interface RealmClass {
    /**
     * Realm's annotation also has value() and naming-policy elements.
     */
    String name() default "";
}
