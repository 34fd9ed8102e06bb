/*
 * Callback receiving the tapped layout's position and its label.
 */
package net.sourceforge.ralsario.adapter;

public interface GridListener {
    public void onItemClick(int position, String name);
}
