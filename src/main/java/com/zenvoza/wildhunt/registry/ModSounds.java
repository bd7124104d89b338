/*
 * Registers the Ashfang sound events in a deferred register under the wildhunt namespace. Every
 * field goes through the sound helper, so its registry key and its sound id use the same string.
 * The holders resolve only after the register's event has run. Each id needs a matching entry in
 * the mod's sounds.json before anything can play.
 */
package com.zenvoza.wildhunt.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
   /**
    * Must stay first: the sound calls below run during static initialisation in declaration order,
    * and they would read a null register if this were declared after them.
    */
   public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "wildhunt");

   /**
    * The dotted path becomes the id wildhunt:entity.ashfang.rumble, and the same key is what
    * sounds.json must define.
    */
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_RUMBLE = sound("entity.ashfang.rumble");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_CRACKLE = sound("entity.ashfang.crackle");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_HISS = sound("entity.ashfang.hiss");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_THUD = sound("entity.ashfang.thud");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_WHOOSH = sound("entity.ashfang.whoosh");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_RASP = sound("entity.ashfang.rasp");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_GROWL = sound("entity.ashfang.growl");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_SNARL = sound("entity.ashfang.snarl");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_ROAR_VOICE = sound("entity.ashfang.roar_voice");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_ROAR_TAIL = sound("entity.ashfang.roar_tail");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_BITE = sound("entity.ashfang.bite");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_IMPACT = sound("entity.ashfang.impact");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_HURT = sound("entity.ashfang.hurt");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_BREATH_START = sound("entity.ashfang.breath_start");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_BREATH_LOOP = sound("entity.ashfang.breath_loop");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_CHARGE = sound("entity.ashfang.charge");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_SHOOT = sound("entity.ashfang.shoot");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_FLAP = sound("entity.ashfang.flap");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_DIVE = sound("entity.ashfang.dive");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_SLAM = sound("entity.ashfang.slam");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_STEP = sound("entity.ashfang.step");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_EXHAUSTED = sound("entity.ashfang.exhausted");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_ENRAGE = sound("entity.ashfang.enrage");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_DEATH = sound("entity.ashfang.death");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_TAIL_BREAK = sound("entity.ashfang.tail_break");
   public static final DeferredHolder<SoundEvent, SoundEvent> ASHFANG_CRACK = sound("entity.ashfang.crack");

   /**
    * The name serves as both the register key and the path of the event's id, so the two cannot
    * drift apart. A variable-range event has no fixed distance: it is heard 16 blocks away at
    * volume 1 or less, and 16 × volume beyond that, so volume 2 reaches 32 blocks. Registering the
    * same name twice fails.
    */
   private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
      return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("wildhunt", name)));
   }

   /**
    * Only static members; the private constructor blocks instances.
    */
   private ModSounds() {}
}
