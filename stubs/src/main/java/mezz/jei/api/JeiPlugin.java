// Stand-in for JEI 19: JeiPlugin.
package mezz.jei.api;

import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME)
public @interface JeiPlugin {
}
