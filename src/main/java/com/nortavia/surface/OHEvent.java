/*
 * A layer built from an OHDataLayer record. Init loads the base image with the record's x, y, w
 * and h as the background and hides the layer. AddToViewGroup then sizes the layer from that image
 * and adds each texture. It also queues each texture's animators, looked up in the scene, and
 * starts them as one set. Init must come first, because it stores m_layer and m_scene.
 */
package com.nortavia.surface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.nortavia.db.OHDataAnimator;
import com.nortavia.db.OHDataLayer;
import com.nortavia.db.OHDataScene_V1;
import com.nortavia.db.OHDataTexture;
import com.nortavia.graphic.OHBitmapUtil;

import java.util.ArrayList;

public class OHEvent extends OHLayer {
	protected OHDataLayer m_layer;

	public OHEvent(String _strID) {
		super(_strID);
	}

	public int Init(Activity _avHost, OHDataLayer _layer, OHDataScene_V1 _scene) {
		super.Init(_avHost, _scene);
		m_layer = _layer;
		m_flHost.setBackgroundColor(0);
		GetView().setVisibility(View.INVISIBLE);
		// An alpha color of -1 selects the Load overload that takes no color argument.
		if (m_layer.GetAlphaColor() == -1) {
			AddImageBK(OHBitmapUtil.Load(_layer.GetBaseImage(), m_layer.GetX(), m_layer.GetY(), m_layer.GetW(), m_layer.GetH()));
		} else {
			AddImageBK(OHBitmapUtil.Load(_layer.GetBaseImage(), m_layer.GetX(), m_layer.GetY(), m_layer.GetW(), m_layer.GetH(), m_layer.GetAlphaColor()));
		}
		return 0;
	}

	@Override
	public int AddToViewGroup(ViewGroup _vgHost, float _rScale) {
		super.AddToViewGroup(_vgHost, _rScale);
		ArrayList<OHDataTexture> listTemp = new ArrayList<OHDataTexture>();
		m_layer.GetTexture(listTemp);
		for (OHDataTexture odt : listTemp) {
			Bitmap bmpTemp = OHBitmapUtil.Load(odt.GetImage(), odt.GetX(), odt.GetY(), odt.GetW(), odt.GetH(), odt.GetAlphaColor());
			AddImageTexture(odt.GetID(), bmpTemp, odt.GetScaleType(), odt.GetRect());
		}
		for (String strID : m_layer.GetTextureAnimatorsIDs()) {
			for (String strAnimatorID : m_layer.GetTextureAnimatorsByID(strID)) {
				// Animators are played on the texture whose ID is strID, which AddImageTexture set
				// as the container tag.
				OHDataAnimator oha = m_scene.GetAnimatorByID(strAnimatorID);
				Play(strID, oha.GetAction(), oha.GetRepeatMode(), oha.GetRepeatCount(), oha.GetDuration(), oha.GetFloats());
			}
		}
		Start();
		return 0;
	}
}
