// Stand-in for EMI: one stack EMI shows; here always an item stack (a copy taken when made).
package dev.emi.emi.api.stack;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public abstract class EmiStack implements EmiIngredient {
    public static EmiStack of(ItemStack stack) {
        return new ItemEmiStack(stack.copy());
    }

    public static EmiStack of(ItemLike item) {
        return new ItemEmiStack(new ItemStack(item));
    }

    private static final class ItemEmiStack extends EmiStack {
        private final ItemStack stack;

        private ItemEmiStack(ItemStack stack) {
            this.stack = stack;
        }

        @Override
        public String toString() {
            return "EmiStack[" + stack + "]";
        }
    }
}
