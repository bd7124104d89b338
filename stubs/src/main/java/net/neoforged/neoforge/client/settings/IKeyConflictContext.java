// Stand-in for NeoForge 21.1: IKeyConflictContext.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
}
