/* Stand-in for NeoForge's ClientTickEvent: posted every client tick. */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** After the client ticked. */
    public static class Post extends ClientTickEvent {
    }
}
