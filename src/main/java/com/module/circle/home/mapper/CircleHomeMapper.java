package com.module.circle.home.mapper;

import com.module.base.circle.model.CirCircleModel;
import com.module.circle.home.model.CirclePopularCard;
import com.module.circle.home.model.CircleSortCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the circle home's cards into circle models.
 */
public class CircleHomeMapper {

    public static List<CirCircleModel> mapPopularCards(List<CirclePopularCard> cards) {
        if (cards == null) {
            return null;
        }
        List<CirCircleModel> circles = new ArrayList<>(cards.size());
        for (CirclePopularCard card : cards) {
            CirCircleModel circle = new CirCircleModel(card.circleId, card.roleId);
            circle.setTitle(card.title);
            circle.setDescription(card.description);
            circles.add(circle);
        }
        return circles;
    }

    public static List<CirCircleModel> toCircleModels(List<CircleSortCard> cards) {
        List<CirCircleModel> circles = new ArrayList<>();
        if (cards == null) {
            return circles;
        }
        long serverTime = System.currentTimeMillis() / 1000;
        for (CircleSortCard card : cards) {
            CirCircleModel circle = CirCircleModel.parse(card.circleJson, serverTime);
            circles.add(circle);
        }
        return circles;
    }
}
