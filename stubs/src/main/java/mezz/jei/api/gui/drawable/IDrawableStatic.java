// Stand-in for JEI 19: a drawable that does not change between frames.
package mezz.jei.api.gui.drawable;

public interface IDrawableStatic extends IDrawable {
}
