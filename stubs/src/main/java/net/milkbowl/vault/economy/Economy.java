// Stand-in (not the real Vault): the Economy type alone; nothing calls it.
package net.milkbowl.vault.economy;

public interface Economy {
}
