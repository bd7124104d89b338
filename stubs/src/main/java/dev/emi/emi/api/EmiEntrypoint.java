// Stand-in for EMI: EmiEntrypoint.
package dev.emi.emi.api;

import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME)
public @interface EmiEntrypoint {
}
