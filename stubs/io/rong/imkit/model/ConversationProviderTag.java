// Stand-in for the IM cloud UI kit annotation io.rong.imkit.model.ConversationProviderTag (vendor SDK served by no registry).
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ConversationProviderTag {
    String conversationType();

    /** 1: portrait on the left, 2: on the right. */
    int portraitPosition() default 1;
}
