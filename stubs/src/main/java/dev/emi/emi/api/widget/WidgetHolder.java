// Stand-in for EMI: WidgetHolder.
package dev.emi.emi.api.widget;

public interface WidgetHolder {
}
