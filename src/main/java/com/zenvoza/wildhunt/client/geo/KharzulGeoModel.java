package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.entity.boss.kharzul.KharzulEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/**
 * Kharzul's geo model. Swaps to the enraged texture once ascended, blends head
 * tracking in while idle (weighted by {@code trackWeight}), hides broken parts
 * and adds a hit flinch on the head and tail.
 */
public class KharzulGeoModel extends DefaultedEntityGeoModel<KharzulEntity> {

	private static final ResourceLocation TEXTURE_ENRAGED =
			ResourceLocation.fromNamespaceAndPath("wildhunt", "textures/entity/kharzul_enraged.png");
	/**
	 * Limits in degrees, applied before conversion to radians.
	 */
	private static final float MAX_YAW = 45f;
	private static final float MAX_PITCH = 30f;

	/** Head-tracking blend (0 = animation pose, 1 = full tracking) that each entity starts
	 *  from; its own copy is eased per frame toward 1 while idle and toward 0 otherwise. */
	private float trackWeight = 1f;
	private final Map<KharzulEntity, float[]> trackWeights = new WeakHashMap<>();

	public KharzulGeoModel() {
		// false disables the parent's head turning; head_track is rotated manually below.
		super(ResourceLocation.fromNamespaceAndPath("wildhunt", "kharzul"), false);
	}

	@Override
	public ResourceLocation getTextureResource(KharzulEntity animatable) {
		return animatable.isAscended() ? TEXTURE_ENRAGED : super.getTextureResource(animatable);
	}

	@Override
	public void setCustomAnimations(KharzulEntity animatable, long instanceId,
									AnimationState<KharzulEntity> animationState) {
		// Run the animation first so the additions below land on the finished pose.
		super.setCustomAnimations(animatable, instanceId, animationState);
		float partial = animationState.getPartialTick();

		// Tracking is allowed only in attack state 0 and while not incapacitated.
		boolean freeView = animatable.getAttackState() == 0
				&& !animatable.isIncapacitated();
		// Eases 8% of the gap per call: from 1 toward 0 it reaches 0.92, then 0.85, and halves in
		// about 8 calls.
		float[] weight = trackWeights.computeIfAbsent(animatable, e -> new float[] {this.trackWeight});
		weight[0] += ((freeView ? 1f : 0f) - weight[0]) * 0.08f;
		float trackWeight = weight[0];

		// --- head track, faded out while attacking or incapacitated ---
		EntityModelData data = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
		// Stays zero when there is no model data or tracking has faded out.
		float yaw = 0f, pitch = 0f;
		if (data != null && trackWeight > 0.01f) {
			// wrapDegrees brings the yaw into [-180, 180) before clamping, so 350° becomes -10°.
			yaw = Mth.clamp(Mth.wrapDegrees(data.netHeadYaw()), -MAX_YAW, MAX_YAW)
					* Mth.DEG_TO_RAD * trackWeight;
			pitch = Mth.clamp(data.headPitch(), -MAX_PITCH, MAX_PITCH)
					* Mth.DEG_TO_RAD * trackWeight;
		}

		// --- broken parts vanish live ---
		hide("tail4", animatable.isTailBroken());
		// Each call hides or shows the bone and its children every frame.
		hide("mask", animatable.isMaskBroken());
		// The blade is hidden when the entity has none.
		hide("blade", !animatable.hasBlade());

		// --- hit-feedback flinch (added after animation, like Ashfang's) ---
		float time = animatable.tickCount + partial;
		float head = animatable.getHeadFlinch(partial);
		float hs = head * head;
		// At full flinch the shake peaks at 0.18 rad.
		float shake = Mth.sin(time * 2.8f) * 0.18f * hs;
		// Copied into final locals so the lambda below can capture them.
		float fy = yaw;
		float fp = pitch;
		getBone("head_track").ifPresent(b -> {
			// Set, not added: these values replace whatever the animation wrote to head_track.
			b.setRotX(fp + 0.08f * hs);     // track + recoil snap offsets
			b.setRotY(fy + shake);
			b.setRotZ(shake * 0.5f);
		});
		float tail = animatable.getTailFlinch(partial);
		float ts = tail * tail;
		float whip = Mth.sin(time * 2.4f) * 0.25f * ts;
		getBone("tail_track").ifPresent(b -> {
			// X and Z are zeroed every frame, so only the whip yaw remains on tail_track.
			b.setRotX(0f);
			b.setRotY(whip);
			b.setRotZ(0f);
		});
	}

	/**
	 * Children are hidden too, so parts attached under the broken bone disappear with it.
	 */
	private void hide(String bone, boolean hidden) {
		getBone(bone).ifPresent(b -> {
			b.setHidden(hidden);
			b.setChildrenHidden(hidden);
		});
	}
}
