/*
 * Holds the smithy recipe list on the client, empty until set is first called.
 */
package com.zenvoza.wildhunt.client;

import com.zenvoza.wildhunt.smithy.SmithyRecipe;

import java.util.Collections;
import java.util.List;

/** Client-side mirror of the smithy recipes. */
public final class ClientSmithyRecipes {
    private static List<SmithyRecipe> recipes = Collections.emptyList();

    private ClientSmithyRecipes() {
    }

    public static void set(List<SmithyRecipe> list) {
        // List.copyOf makes an unmodifiable snapshot, so later edits to the passed list are not
        // seen here, and null entries are rejected.
        recipes = List.copyOf(list);
    }

    public static List<SmithyRecipe> all() {
        return recipes;
    }
}
