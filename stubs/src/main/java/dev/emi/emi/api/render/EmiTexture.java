// Stand-in for EMI: EmiTexture.
package dev.emi.emi.api.render;

public class EmiTexture {
}
