package it.neokree.materialtabs;

/**
 * Stand-in for MaterialTabs' tab listener (see MaterialTabHost), under the obfuscated names the
 * code calls: a = selected, b = reselected, c = unselected.
 */
public interface MaterialTabListener {
    void a(MaterialTab tab);

    void b(MaterialTab tab);

    void c(MaterialTab tab);
}
