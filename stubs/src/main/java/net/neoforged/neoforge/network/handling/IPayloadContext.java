// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: what a payload
// handler gets; enqueueWork defers work to the client's next tick.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
    void enqueueWork(Runnable work);
}
