/*
 * An empty class that holds no state and defines no behavior.
 */
package com.garsazo.ads;

class AdPlaceholder
{
}
