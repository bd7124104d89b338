/*
 * Declares the mod's entity types in a deferred register under the wildhunt namespace and supplies
 * default attributes for the living ones. Each holder wraps a builder lambda that runs only when
 * the register's registry event fires, so no holder may be resolved with get() before then.
 * onEntityAttributeCreation later resolves thirteen of these holders and pairs each with an
 * attribute map, which depends on that registration having finished. The sizes, tracking ranges
 * and update intervals set per type decide the collision boxes and how far away and how often
 * clients receive each entity's movement.
 */
package com.zenvoza.wildhunt.registry;

import com.zenvoza.wildhunt.carve.SeveredPartEntity;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;
import com.zenvoza.wildhunt.entity.boss.kharzul.KharzulEntity;
import com.zenvoza.wildhunt.entity.boss.maegroth.MaegrothEntity;
import com.zenvoza.wildhunt.entity.boss.skarn.SkarnEntity;
import com.zenvoza.wildhunt.entity.boss.vorrath.VorrathEntity;
import com.zenvoza.wildhunt.entity.companion.VargrimEntity;
import com.zenvoza.wildhunt.entity.fauna.BristlebackEntity;
import com.zenvoza.wildhunt.entity.fauna.DuskhareEntity;
import com.zenvoza.wildhunt.entity.fauna.MoorhornEntity;
import com.zenvoza.wildhunt.entity.npc.GuildChefEntity;
import com.zenvoza.wildhunt.entity.npc.GuildReceptionistEntity;
import com.zenvoza.wildhunt.entity.npc.SmithyEntity;
import com.zenvoza.wildhunt.entity.npc.TrainingDummyEntity;
import com.zenvoza.wildhunt.entity.projectile.AshfangFireballEntity;
import com.zenvoza.wildhunt.entity.projectile.ClusterShellEntity;
import com.zenvoza.wildhunt.entity.projectile.IceArrowEntity;
import com.zenvoza.wildhunt.entity.projectile.KinsectEntity;
import com.zenvoza.wildhunt.entity.projectile.StickyShellEntity;
import com.zenvoza.wildhunt.entity.projectile.TranqBombEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
   /**
    * Declared before every holder because static fields initialise top to bottom; a holder placed
    * above it would call register on a null field and fail class loading.
    */
   public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "wildhunt");

   /**
    * Width 5.2 and height 4.0 blocks set the hitbox, with eye height 3.25. Tracking range is in
    * chunks, so 24 asks for clients within 24 × 16 = 384 blocks. updateInterval 2 sends movement
    * every second tick. fireImmune stops fire and lava damage.
    */
   public static final DeferredHolder<EntityType<?>, EntityType<AshfangEntity>> ASHFANG =
         ENTITY_TYPES.register("ashfang", () -> EntityType.Builder.of(AshfangEntity::new, MobCategory.MONSTER)
               .sized(5.2F, 4.0F).eyeHeight(3.25F).clientTrackingRange(24).updateInterval(2).fireImmune().build("ashfang"));

   public static final DeferredHolder<EntityType<?>, EntityType<SkarnEntity>> SKARN =
         ENTITY_TYPES.register("skarn", () -> EntityType.Builder.of(SkarnEntity::new, MobCategory.MONSTER)
               .sized(3.2F, 2.3F).eyeHeight(1.9F).clientTrackingRange(24).updateInterval(2).build("skarn"));

   public static final DeferredHolder<EntityType<?>, EntityType<VorrathEntity>> VORRATH =
         ENTITY_TYPES.register("vorrath", () -> EntityType.Builder.of(VorrathEntity::new, MobCategory.MONSTER)
               .sized(4.6F, 3.4F).eyeHeight(2.6F).clientTrackingRange(32).updateInterval(2).build("vorrath"));

   public static final DeferredHolder<EntityType<?>, EntityType<KharzulEntity>> KHARZUL =
         ENTITY_TYPES.register("kharzul", () -> EntityType.Builder.of(KharzulEntity::new, MobCategory.MONSTER)
               .sized(3.6F, 2.8F).eyeHeight(2.4F).clientTrackingRange(32).updateInterval(2).build("kharzul"));

   /**
    * The largest box here at 9.5 by 7.5 blocks, and it requests tracking out to 96 chunks (1536
    * blocks), far beyond the 24 or 32 of the other bosses.
    */
   public static final DeferredHolder<EntityType<?>, EntityType<MaegrothEntity>> MAEGROTH =
         ENTITY_TYPES.register("maegroth", () -> EntityType.Builder.of(MaegrothEntity::new, MobCategory.MONSTER)
               .sized(9.5F, 7.5F).eyeHeight(6.5F).clientTrackingRange(96).updateInterval(2).build("maegroth"));

   /**
    * The three guild NPCs share the player-sized 0.6 by 1.95 box and 1.62 eye height. MISC keeps
    * them out of the natural spawning categories.
    */
   public static final DeferredHolder<EntityType<?>, EntityType<GuildReceptionistEntity>> GUILD_RECEPTIONIST =
         ENTITY_TYPES.register("guild_receptionist", () -> EntityType.Builder.of(GuildReceptionistEntity::new, MobCategory.MISC)
               .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10).build("guild_receptionist"));

   public static final DeferredHolder<EntityType<?>, EntityType<GuildChefEntity>> GUILD_CHEF =
         ENTITY_TYPES.register("guild_chef", () -> EntityType.Builder.of(GuildChefEntity::new, MobCategory.MISC)
               .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10).build("guild_chef"));

   public static final DeferredHolder<EntityType<?>, EntityType<SmithyEntity>> SMITHY =
         ENTITY_TYPES.register("smithy", () -> EntityType.Builder.of(SmithyEntity::new, MobCategory.MISC)
               .sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10).build("smithy"));

   /**
    * The one-element array gives a single rider seat 1.42 blocks up, just under the 1.5 height of
    * the box.
    */
   public static final DeferredHolder<EntityType<?>, EntityType<VargrimEntity>> VARGRIM =
         ENTITY_TYPES.register("vargrim", () -> EntityType.Builder.of(VargrimEntity::new, MobCategory.CREATURE)
               .sized(1.4F, 1.5F).eyeHeight(1.25F).passengerAttachments(new float[] {1.42F})
               .clientTrackingRange(12).build("vargrim"));

   /**
    * Eye height is 90% of the height: 1.975 × 0.9 = 1.7775.
    */
   public static final DeferredHolder<EntityType<?>, EntityType<TrainingDummyEntity>> TRAINING_DUMMY =
         ENTITY_TYPES.register("training_dummy", () -> EntityType.Builder.of(TrainingDummyEntity::new, MobCategory.MISC)
               .sized(0.5F, 1.975F).eyeHeight(1.7775F).clientTrackingRange(10).build("training_dummy"));

   /**
    * From here through SEVERED_PART, noSummon keeps each type out of the summon command. Without
    * eyeHeight the builder default of 0.85 × height applies, here 0.9 × 0.85 = 0.765.
    */
   public static final DeferredHolder<EntityType<?>, EntityType<AshfangFireballEntity>> ASHFANG_FIREBALL =
         ENTITY_TYPES.register("ashfang_fireball", () -> EntityType.Builder.<AshfangFireballEntity>of(AshfangFireballEntity::new, MobCategory.MISC)
               .sized(0.9F, 0.9F).clientTrackingRange(10).updateInterval(4).fireImmune().noSummon().build("ashfang_fireball"));

   /**
    * updateInterval 10 sends movement only every tenth tick, the slowest rate here along with
    * SEVERED_PART. Tracking range 6 chunks (96 blocks) is the shortest of all these types.
    */
   public static final DeferredHolder<EntityType<?>, EntityType<TranqBombEntity>> TRANQ_BOMB =
         ENTITY_TYPES.register("tranq_bomb", () -> EntityType.Builder.<TranqBombEntity>of(TranqBombEntity::new, MobCategory.MISC)
               .sized(0.3F, 0.3F).clientTrackingRange(6).updateInterval(10).noSummon().build("tranq_bomb"));

   /**
    * updateInterval 1 sends movement every tick, the most frequent rate of any type in this class.
    */
   public static final DeferredHolder<EntityType<?>, EntityType<IceArrowEntity>> ICE_ARROW =
         ENTITY_TYPES.register("ice_arrow", () -> EntityType.Builder.<IceArrowEntity>of(IceArrowEntity::new, MobCategory.MISC)
               .sized(0.4F, 0.4F).clientTrackingRange(8).updateInterval(1).noSummon().build("ice_arrow"));

   public static final DeferredHolder<EntityType<?>, EntityType<ClusterShellEntity>> CLUSTER_SHELL =
         ENTITY_TYPES.register("cluster_shell", () -> EntityType.Builder.<ClusterShellEntity>of(ClusterShellEntity::new, MobCategory.MISC)
               .sized(0.35F, 0.35F).clientTrackingRange(8).updateInterval(4).noSummon().build("cluster_shell"));

   public static final DeferredHolder<EntityType<?>, EntityType<StickyShellEntity>> STICKY_SHELL =
         ENTITY_TYPES.register("sticky_shell", () -> EntityType.Builder.<StickyShellEntity>of(StickyShellEntity::new, MobCategory.MISC)
               .sized(0.3F, 0.3F).clientTrackingRange(8).updateInterval(4).noSummon().build("sticky_shell"));

   public static final DeferredHolder<EntityType<?>, EntityType<KinsectEntity>> KINSECT =
         ENTITY_TYPES.register("kinsect", () -> EntityType.Builder.<KinsectEntity>of(KinsectEntity::new, MobCategory.MISC)
               .sized(0.4F, 0.4F).clientTrackingRange(10).updateInterval(2).noSummon().build("kinsect"));

   /**
    * A wide, flat 1.4 by 0.5 box that is fire immune and synced only every tenth tick.
    */
   public static final DeferredHolder<EntityType<?>, EntityType<SeveredPartEntity>> SEVERED_PART =
         ENTITY_TYPES.register("severed_part", () -> EntityType.Builder.<SeveredPartEntity>of(
               SeveredPartEntity::new, MobCategory.MISC)
               .sized(1.4F, 0.5F).clientTrackingRange(10).updateInterval(10).fireImmune().noSummon().build("severed_part"));

   /**
    * The three fauna use CREATURE, the category natural spawning uses for animals. They set no
    * updateInterval, so the builder default applies.
    */
   public static final DeferredHolder<EntityType<?>, EntityType<DuskhareEntity>> DUSKHARE =
         ENTITY_TYPES.register("duskhare", () -> EntityType.Builder.of(DuskhareEntity::new, MobCategory.CREATURE)
               .sized(0.7F, 1.1F).eyeHeight(0.9F).clientTrackingRange(10).build("duskhare"));

   public static final DeferredHolder<EntityType<?>, EntityType<BristlebackEntity>> BRISTLEBACK =
         ENTITY_TYPES.register("bristleback", () -> EntityType.Builder.of(BristlebackEntity::new, MobCategory.CREATURE)
               .sized(1.3F, 1.35F).eyeHeight(1.0F).clientTrackingRange(10).build("bristleback"));

   public static final DeferredHolder<EntityType<?>, EntityType<MoorhornEntity>> MOORHORN =
         ENTITY_TYPES.register("moorhorn", () -> EntityType.Builder.of(MoorhornEntity::new, MobCategory.CREATURE)
               .sized(2.4F, 3.0F).eyeHeight(2.4F).clientTrackingRange(10).build("moorhorn"));

   /**
    * The holders must already be bound when this runs. Any living type with no entry here has no
    * default attributes, and spawning it fails. Each createAttributes builder is built once, and
    * that single map serves every instance of its type.
    */
   public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
      event.put(DUSKHARE.get(), DuskhareEntity.createAttributes().build());
      event.put(BRISTLEBACK.get(), BristlebackEntity.createAttributes().build());
      event.put(MOORHORN.get(), MoorhornEntity.createAttributes().build());
      event.put(ASHFANG.get(), AshfangEntity.createAttributes().build());
      event.put(SKARN.get(), SkarnEntity.createAttributes().build());
      event.put(VORRATH.get(), VorrathEntity.createAttributes().build());
      event.put(MAEGROTH.get(), MaegrothEntity.createAttributes().build());
      event.put(KHARZUL.get(), KharzulEntity.createAttributes().build());
      event.put(GUILD_RECEPTIONIST.get(), GuildReceptionistEntity.createAttributes().build());
      event.put(SMITHY.get(), SmithyEntity.createAttributes().build());
      event.put(GUILD_CHEF.get(), GuildChefEntity.createAttributes().build());
      event.put(VARGRIM.get(), VargrimEntity.createAttributes().build());
      // The dummy has no attribute factory of its own, so it starts from the base living set and
      // adds knockback resistance 1.0, the full value, so hits never push it back.
      event.put(TRAINING_DUMMY.get(), LivingEntity.createLivingAttributes()
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D).build());
   }

   /**
    * Only static members; the private constructor blocks instances.
    */
   private ModEntities() {}
}
