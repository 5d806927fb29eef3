// Stand-in for the maker's own billing library (com.garsazo.billingmanager), not the real one:
// an item's details; the stand-in store knows no items, so none is ever made.
package com.garsazo.billingmanager;

public class AMAItem {
}
