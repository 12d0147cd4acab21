package it.neokree.materialtabs;

/**
 * Stand-in for MaterialTabs' tab listener (see MaterialTabHost).
 */
public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
