package com.seldenix.common.model;

import android.content.Context;
import android.text.TextUtils;

import com.seldenix.common.R;
import com.seldenix.common.uilogic.LogicContractSetting;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ContractCalculate {

    /**
     * Value of a volume at a price, computed by calcSideDiff with the contract's size, quote coin
     * and price coin; a null contract yields 0.
     */
    public static double calcTradeValue(String tradeAmount, String tradePrice, Contract contract) {
        if (contract == null) {
            return 0;
        }
        return calcSideDiff(tradeAmount, tradePrice, contract.getContractSize(), contract.getQuoteCoin(), contract.getPriceCoin());
    }

    /**
     * Margin for an open value: the value times the larger of the tier initial-margin ratio and
     * 1/leverage. Example: value 1000, tier ratio 0.03 and leverage 20 give max(0.03, 0.05) × 1000
     * = 50. A non-positive value returns 0 before leverage is used.
     */
    public static double calcRiskAmountByLeverage(String openAmount, int leverage, ContractRiskLimit limit) {
        if (MathHelper.toDouble(openAmount) <= 0) {
            return 0;
        }
        double riskRatio = calcRiskRatioCapped(openAmount, limit);
        double r = MathHelper.divide(1, leverage);
        if (r > riskRatio) {
            riskRatio = r;
        }
        return MathHelper.multiply(MathHelper.toDouble(openAmount), riskRatio);
    }

    /**
     * Largest whole number of contracts the balance leftAmount can open at price. The ratio is the
     * minimum from calcMinLeverageForOrder, or 1/leverage if larger, and each contract costs
     * (takerFee + ratio + extraFee) × contractSize. Here extraFee is the taker fee, or takerFee ×
     * (ratio + 1) when type is 2. Example: balance 10, unit price 1, size 10, ratio 0.1, fee 0.001
     * and type 0 give 1.02 per contract, and 10 / 1.02 floors to 9.
     */
    public static double calcMaxOpenVolume(String leftAmount, int leverage, ContractOrderSize orderSize, ContractPosition contractPosition, String price, int type, ContractBasic basic) {
        if (MathHelper.toDouble(leftAmount) <= 0) {
            return 0;
        }
        if (MathHelper.toDouble(price) <= 0) {
            return 0;
        }

        double minLeverage = calcMinLeverageForOrder(leftAmount, orderSize, contractPosition, type, basic);
        double leverRatio = minLeverage;
        // A leverage of 0 or less keeps the minimum ratio unchanged.
        if (leverage > 0) {
            double lever = MathHelper.divide(1, leverage);
            if (lever > minLeverage) {
                leverRatio = lever;
            }
        }

        double takerFee = MathHelper.toDouble(basic.getFeeConfig().getTakerFee());
        double extraFee = MathHelper.toDouble(basic.getFeeConfig().getTakerFee());
        if (type == 2) {
            extraFee = MathHelper.multiply(takerFee, leverRatio + 1);
        }

        final boolean isBTCCoin = basic.getContract().isQuoteSameAsPrice();
        double coinValue = MathHelper.multiply(takerFee + leverRatio + extraFee, MathHelper.toDouble(basic.getContract().getContractSize()));

        // A zero or negative per-contract cost returns 0, so the division below never runs with
        // that divisor.
        if (coinValue <= 0) {
            return 0;
        }
        double unitPrice;

        // The balance becomes contract-value units: multiplied by the price when quote and price
        // coins match, by 1/price otherwise.
        if (isBTCCoin) {
            unitPrice = MathHelper.toDouble(price);
        } else {
            unitPrice = MathHelper.divideStrings("1.0", price);
        }
        double leftValue = MathHelper.toDouble(leftAmount);
        double leftCoin = MathHelper.multiply(leftValue, unitPrice);
        double openVolumeWithLeverage = Math.floor(MathHelper.divide(leftCoin, coinValue));
        // Above the first-tier initial margin, a second volume is derived from the value room left
        // in the tier at minLeverage (calcMinOrderValue ÷ contractSize × unitPrice, floored). It
        // replaces the first volume only when larger, and only when minLeverage is above
        // 1/leverage.
        if (leverRatio > MathHelper.toDouble(basic.getRiskLimit().getInitialMargin())) {
            double addValue = calcMinOrderValue(minLeverage, orderSize, contractPosition, basic);
            addValue = MathHelper.divide(addValue, MathHelper.toDouble(basic.getContract().getContractSize()));
            double openVolume = Math.floor(MathHelper.multiply(unitPrice, addValue));


            if (minLeverage <= MathHelper.divide(1, leverage)) {
            }
            else {
                openVolumeWithLeverage = Math.max(openVolumeWithLeverage, openVolume);
            }
        }

        return openVolumeWithLeverage;
    }

    /**
     * Price derived from the order's value shifted by its spare amount (quota). For openType 2 the
     * quota is the account's withdrawable balance, or 0 without an account; otherwise it is the
     * order's margin at max(tier ratio, 1/leverage). Both subtract the maintenance amount.
     * Direction 1 lowers the value by the quota and other directions raise it, then
     * calcTradeMargin turns that value and the order volume back into a price.
     */
    public static double calcMaxCloseAmount(ContractOrder order, ContractAccount contractAccount, ContractBasic basic) {
        DecimalFormat df = NumberUtil.getDecimalFormat(-1);
        double orderAmount = calcTradeValue(order.getVol(), order.getPrice(), basic.getContract());
        double maintenanceAmount = calcRiskAmount(df.format(orderAmount),basic.getRiskLimit());
        double quotaAmount;
        if (order.getOpenType() == 2) {
            if (contractAccount != null) {
                quotaAmount = MathHelper.subtractFromString(contractAccount.getWithdrawableBalance(),maintenanceAmount);
            } else {
                quotaAmount = 0;
            }
        } else {
            double riskRatio = calcRiskRatioCapped(df.format(orderAmount),basic.getRiskLimit());
            if (order.getLeverage() > 0) {
                double r = MathHelper.divide(1, order.getLeverage());
                if (r > riskRatio) {
                    riskRatio = r;
                }
            }
            quotaAmount = MathHelper.multiply(orderAmount,riskRatio);
            quotaAmount = MathHelper.subtract(quotaAmount,maintenanceAmount);
        }

        // -1 marks a negative quota, kept apart from the 0 returned when the lowered value is not
        // positive.
        if (quotaAmount < 0) {
            return -1.0D;
        }
        double coinValue;
        if (order.getDirection() == 1) {
            coinValue = MathHelper.subtract(orderAmount,quotaAmount);
            if (coinValue <= 0) {
                return 0;
            }
        } else {
            coinValue = MathHelper.add(orderAmount,quotaAmount);
        }
        return calcTradeMargin(df.format(coinValue),order.getVol(),basic.getContract());
    }

    /**
     * Shifts the order value by an offset and returns the price at which the order volume has that
     * value. With type 0, price is an absolute amount; with type 1 it is a percentage of the
     * order's margin from calcRiskAmountByLeverage, so margin 50 and price "20" shift by 10.
     * Direction 1 adds the offset and returns 0 if the sum is not positive, while other directions
     * subtract it. Any other type leaves the value unshifted.
     */
    public static double calcOrderCost(ContractOrder order, String price, int type, ContractBasic basic) {
        DecimalFormat df = NumberUtil.getDecimalFormat(basic.getContract().getValueDecimals());
        double orderAmount = calcTradeValue(order.getVol(), order.getPrice(), basic.getContract());
        double quotaAmount = calcRiskAmountByLeverage(df.format(orderAmount),order.getLeverage(),basic.getRiskLimit());
        if (type == 0) {
            if (order.getDirection() == 1) {
                orderAmount = MathHelper.add(orderAmount,MathHelper.toDouble(price));
                if (orderAmount <= 0) {
                    return 0;
                }
            } else {
                orderAmount = MathHelper.subtract(orderAmount,MathHelper.toDouble(price));
            }
        } else if (type == 1) {
            double ratioAmount = MathHelper.multiply(quotaAmount,MathHelper.divideStrings(price,"100"));
            if (order.getDirection() == 1) {
                orderAmount = MathHelper.add(orderAmount,ratioAmount);
                if (orderAmount <= 0) {
                    return 0;
                }
            } else {
                orderAmount = MathHelper.subtract(orderAmount,ratioAmount);
            }
        }
        return calcTradeMargin(df.format(orderAmount),order.getVol(),basic.getContract());
    }

    /**
     * Inverse of calcSideDiff: given a value and, in the price argument, a volume, returns the
     * price at which that volume has that value. When quote equals price it is volume × size ÷
     * value, otherwise value ÷ volume ÷ size. Example: volume 10, size 100 and value 0.05 give
     * 1000 / 0.05 = 20000. A non-positive size, value (first case) or volume (second case) returns
     * -1.
     */
    private static double calcEntryRatio(String openAmount,String price, String contractSize, boolean isBTCCoin) {
        double limitValue = MathHelper.toDouble(contractSize);
        if (limitValue <= 0) {
            return -1;
        }
        if (isBTCCoin) {
            if (MathHelper.toDouble(openAmount) <= 0) {
                return -1;
            }
            double coinValue = MathHelper.multiplyStrings(price,contractSize);
            return MathHelper.divide(coinValue,MathHelper.toDouble(openAmount));
        } else {
            if (MathHelper.toDouble(price) <= 0) {
                return -1;
            }
            double openValue = MathHelper.divideStrings(openAmount,price);
            return MathHelper.divide(openValue,MathHelper.toDouble(contractSize));
        }
    }

    /**
     * Contract value: volume × the third argument (the contract size when called from
     * calcTradeValue), divided by the price when both coin names match and multiplied by it
     * otherwise. Example: volume 10, size 100 and price 20000 give 0.05 with matching coins and
     * 20,000,000 otherwise. Any non-positive number or empty coin name returns 0.
     */
    private static double calcSideDiff(String tradeAmount, String tradePrice, String leverage, String asCoin, String otherCoin) {
        double tradeValue = MathHelper.toDouble(tradeAmount);
        if (tradeValue <= 0) {
            return 0;
        }
        double priceValue = MathHelper.toDouble(tradePrice);
        if (priceValue <= 0) {
            return 0;
        }
        double lever = MathHelper.toDouble(leverage);
        if (lever <= 0) {
            return 0;
        }
        if (asCoin.length() < 1 || otherCoin.length() < 1) {
            return 0;
        }
        if (TextUtils.equals(asCoin, otherCoin)) {
            return MathHelper.divide(MathHelper.multiplyStrings(tradeAmount, leverage), MathHelper.toDouble(tradePrice));
        } else {
            return MathHelper.multiply(MathHelper.multiplyStrings(tradeAmount, leverage), MathHelper.toDouble(tradePrice));
        }
    }

    /**
     * Maintenance amount: the value times the tier maintenance rate from calcRiskLimitRate;
     * non-positive values give 0.
     */
    private static double calcRiskAmount(String openAmount, ContractRiskLimit riskLimit) {
        if (MathHelper.toDouble(openAmount) <= 0) {
            return 0;
        }
        double riskRatio = calcRiskLimitRate(openAmount,riskLimit);
        return MathHelper.multiply(MathHelper.toDouble(openAmount),riskRatio);
    }

    /**
     * Smallest multiple of the initial margin that covers the tier of the position after spending
     * leftAmount. Existing exposure is added to the value leftAmount buys at each candidate ratio:
     * pending sells priced at buySize ÷ sellSize, plus the held position.
     */
    private static double calcMinLeverageForOrder(String leftAmount, ContractOrderSize orderSize, ContractPosition contractPosition, int type, ContractBasic basic) {
        DecimalFormat df = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));
        double orderAmount = 0;
        // Pending sells count only with a positive sell size.
        if (orderSize != null && MathHelper.toDouble(orderSize.getSellSize()) > 0) {
            double tradeValue = MathHelper.divideStrings(orderSize.getBuySize(), orderSize.getSellSize());
            orderAmount = calcTradeValue(orderSize.getSellSize(), df.format(tradeValue), basic.getContract());
        }
        double positionAmount = 0;
        if (contractPosition != null) {
            positionAmount = calcTradeValue(contractPosition.getHoldVol(), contractPosition.getHoldAvgPrice(), basic.getContract());
        }
        double addRate = MathHelper.toDouble(basic.getFeeConfig().getTakerFee());
        double extra = MathHelper.add(orderAmount, positionAmount);
        int iLeverage = 1;
        // Steps the margin ratio up until it covers the risk limit of the resulting position
        while (true) {
            // With a positive initial margin the loop ends by the time the ratio reaches 1,
            // because the required ratio is either capped at 1 or equals the initial margin
            // itself.
            double maxLeverage = MathHelper.multiply(MathHelper.toDouble(basic.getRiskLimit().getInitialMargin()), iLeverage);
            double predAmount = MathHelper.toDouble(leftAmount);
            // The divisor is the ratio plus two taker fees, plus fee × ratio for type 2, the same
            // per-contract cost calcMaxOpenVolume uses.
            predAmount = MathHelper.divide(predAmount, (maxLeverage + addRate + addRate + (type == 2 ? addRate * maxLeverage : 0)));
            predAmount = MathHelper.add(predAmount, extra);
            predAmount = calcRiskRatioCapped(df.format(predAmount), basic.getRiskLimit());
            // Example: initial margin 0.01, base 100, step 50, leftAmount 10, no fees or exposure.
            // Ratio 0.01 predicts 1000 needing 0.19, 0.02 predicts 500 needing 0.09, 0.03 predicts
            // 333.3 needing 0.06, and 0.04 predicts 250 needing 0.04, so 0.04 is returned.
            if (maxLeverage >= predAmount) {
                return maxLeverage;
            }
            iLeverage++;
        }
    }

    /**
     * Value up to which calcRiskRatioCapped stays below lever: (lever ÷ initialMargin − 2) × step
     * + baseLimit, minus pending-sell and held values. Example: lever 0.04, initial margin 0.01,
     * step 50 and base 100 with no exposure give (4 − 2) × 50 + 100 = 200, which rates at 0.03.
     * Any non-null order size is counted here, whatever its sell size.
     */
    private static double calcMinOrderValue(double lever, ContractOrderSize orderSize, ContractPosition contractPosition, ContractBasic basic) {
        DecimalFormat df = NumberUtil.getDecimalFormat(basic.getContract().getValueDecimals());
        double orderAmount = 0;
        if (orderSize != null) {
            double tradeValue = MathHelper.divideStrings(orderSize.getBuySize(), orderSize.getSellSize());
            orderAmount = calcTradeValue(orderSize.getSellSize(), df.format(tradeValue), basic.getContract());
        }
        double positionAmount = 0;
        if (contractPosition != null) {
            positionAmount = calcTradeValue(contractPosition.getHoldVol(), contractPosition.getHoldAvgPrice(), basic.getContract());
        }

        double initialMargin = MathHelper.toDouble(basic.getRiskLimit().getInitialMargin());
        double step = MathHelper.toDouble(basic.getRiskLimit().getStep());
        double baseLimit = MathHelper.toDouble(basic.getRiskLimit().getBaseLimit());
        double initLever = MathHelper.divide(lever, initialMargin);
        initLever = MathHelper.subtract(initLever, 2.0);
        initLever = MathHelper.multiply(initLever, step);

        initLever = MathHelper.add(initLever, baseLimit);
        initLever = MathHelper.subtract(initLever, orderAmount);
        initLever = MathHelper.subtract(initLever, positionAmount);
        return initLever;
    }

    /**
     * Uses calcRealizedPnl for long positions and calcUnrealizedPnl for every other type; the two
     * return the same magnitude with opposite signs.
     */
    public static double calcProfit(ContractPosition contractPosition, double currentCoinPriceHorizontal,double focusCoinPriceVertical, boolean isBTCCoin) {
        if (contractPosition.getPositionType() == ContractPosition.POSITION_TYPE_LONG) {
            return calcRealizedPnl(contractPosition, currentCoinPriceHorizontal, focusCoinPriceVertical, isBTCCoin);
        }
        return calcUnrealizedPnl(contractPosition, currentCoinPriceHorizontal, focusCoinPriceVertical, isBTCCoin);
    }

    /**
     * Profit as the price rises, with v = volume × focus price: v ÷ open − v ÷ current when quote
     * equals price, else v × (current − open). Example: volume 10, focus 1, open 100 and current
     * 200 give 1000 in the second case. Position strings must parse as numbers, as
     * Double.parseDouble throws otherwise.
     */
    public static double calcRealizedPnl(ContractPosition contractPosition, double currentCoinPriceHorizontal, double focusCoinPriceVertical, boolean isBTCCoin) {
        double openPrice = Double.parseDouble(contractPosition.getHoldAvgPrice());
        double focusCoinAmount = Double.parseDouble(contractPosition.getHoldVol());
        if (isBTCCoin) {
            double focusValue = focusCoinAmount * focusCoinPriceVertical;
            return focusValue / openPrice - focusValue / currentCoinPriceHorizontal;
        }

        double focusValue = focusCoinAmount * focusCoinPriceVertical;
        return focusValue * currentCoinPriceHorizontal - openPrice * focusValue;
    }

    /**
     * Negation of calcRealizedPnl, which gains as the price falls, so the example there gives
     * −1000 here.
     */
    public static double calcUnrealizedPnl(ContractPosition contractPosition, double currentCoinPriceHorizontal, double focusCoinPriceVertical, boolean isBTCCoin) {
        double openPrice = Double.parseDouble(contractPosition.getHoldAvgPrice());
        double focusCoinAmount = Double.parseDouble(contractPosition.getHoldVol());
        if (isBTCCoin) {
            double focusValue = focusCoinAmount * focusCoinPriceVertical;
            return focusValue / currentCoinPriceHorizontal - focusValue / openPrice;
        }

        double focusValue = focusCoinAmount * focusCoinPriceVertical;
        return openPrice * focusValue - focusValue * currentCoinPriceHorizontal;
    }

    /**
     * Returns null for a null order or basic, or for a non-positive volume or price. A missing
     * position or order size counts as "0.0", which calcTradeValue turns into 0.
     */
    public static AdvanceOpenCost buildAdvanceOpenCost(ContractOrder contractOrder, ContractPosition contractPosition, ContractOrderSize contractOrderSize, ContractBasic basic) {

        if (contractOrder == null || basic == null) {
            return null;
        }
        if (MathHelper.toDouble(contractOrder.getVol()) <= 0) {
            return null;
        }
        if (MathHelper.toDouble(contractOrder.getPrice()) <= 0) {
            return null;
        }


        String positionVol = "0.0";
        String positionPrice = "0.0";
        if (contractPosition != null) {
            positionPrice = contractPosition.getHoldAvgPrice();
            positionVol = contractPosition.getHoldVol();
        }


        String sellSize = "0.0";
        String sellAveragePrice = "0.0";

        // English symbols fix '.' as the decimal separator whatever the device locale, and the
        // pattern prints up to 11 fraction digits without grouping.
        DecimalFormat df = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));
        if (contractOrderSize != null) {
            // A zero sell size passes this check; a negative one keeps the "0.0" defaults.
            if (MathHelper.toDouble(contractOrderSize.getSellSize()) >= 0) {
                sellSize = contractOrderSize.getSellSize();
                double tradeValue = MathHelper.divideStrings(contractOrderSize.getBuySize(), contractOrderSize.getSellSize());
                sellAveragePrice = df.format(tradeValue);
            }
        }

        return buildOpenCostDetail(positionVol, sellSize, positionPrice, sellAveragePrice, contractOrder, basic.getContract(), basic.getRiskLimit(), basic.getFeeConfig());
    }

    /**
     * Writes face value, settle value and amount onto order. value1 is margin, value2 fees, and
     * value3 their sum.
     */
    private static AdvanceOpenCost buildOpenCostDetail(String positionVol,
                                        String sellSize,
                                        String positionPrice,
                                        String sellAveragePrice,
                                        ContractOrder order,
                                        Contract contract,
                                        ContractRiskLimit limit,
                                        ContractFeeConfig feeConfig) {
        DecimalFormat df = NumberUtil.getDecimalFormat(contract.getValueDecimals());
        double orderFee = calcTradeValue(order.getVol(),order.getPrice(),contract);

        double positionFee = calcTradeValue(positionVol,positionPrice,contract);

        double predictFee = calcTradeValue(sellSize,sellAveragePrice,contract);
        // Total exposure after the order: order value plus held position plus pending sells. Tier
        // ratios use this total, while margin and fees below use only the order value.
        predictFee = orderFee + predictFee + positionFee;
        int leverage = order.getLeverage();

        String maxFee = df.format(predictFee);
        // The margin ratio is the tier ratio or 1/leverage, whichever is larger, and is stored as
        // face value; the maintenance rate goes into settle value.
        double maxRatio = calcRiskRatioCapped(maxFee,limit);
        double lever;
        if (leverage > 0) {
            lever = MathHelper.divide(1, leverage);
            if (lever > maxRatio) {
                maxRatio = lever;
            }
        }

        order.setFaceValue(df.format(maxRatio));

        double maxMaintenanceRatio = calcRiskLimitRate(maxFee,limit);

        order.setSettleValue(df.format(maxMaintenanceRatio));
        // Must come before the fee step below, which reads this taker fee back through getAmount.
        order.setAmount(feeConfig.getTakerFee());

        AdvanceOpenCost advanceOpenCost = new AdvanceOpenCost();
        double marginValue = MathHelper.multiply(orderFee,maxRatio);

        advanceOpenCost.setValue1(df.format(marginValue));

        // Fees are order value × displayAmount plus order value × taker fee. Example: value 1000,
        // margin ratio 0.05, displayAmount 0.0002 and taker fee 0.0005 give margin 50, fees 0.2 +
        // 0.5 = 0.7 and a total of 50.7.
        lever = MathHelper.multiply(orderFee,MathHelper.toDouble(order.getDisplayAmount()));
        double takerFeeValue = MathHelper.multiply(orderFee,MathHelper.toDouble(order.getAmount()));
        lever = lever + takerFeeValue;

        advanceOpenCost.setValue2(df.format(lever));
        advanceOpenCost.setValue3(df.format(lever + marginValue));

        return advanceOpenCost;
    }

    /**
     * Position value plus its margin adjusted by floating profit at the ticker's fair price. Long
     * positions use calcPriceRangeFee and others calcPriceDiffFee; without a ticker for the
     * contract the profit is 0.
     */
    public static double calcAvailableMargin(ContractPosition contractPosition, ContractBasic basic) {
        DecimalFormat decimalFormat = NumberUtil.getDecimalFormat(-1);
        double holdVol = MathHelper.toDouble(contractPosition.getHoldVol());
        double holdPrice = MathHelper.toDouble(contractPosition.getHoldAvgPrice());
        double holdValue = calcTradeValue(decimalFormat.format(holdVol), decimalFormat.format(holdPrice), basic.getContract());
        double initialMargin = MathHelper.toDouble(contractPosition.getInitialMargin());
        double floatProfit = 0;
        ContractTicker ticker = SwapLogicGlobal.findContractTicker(contractPosition.getContract_id());
        if (ticker != null) {
            if (contractPosition.getPositionType() == ContractPosition.POSITION_TYPE_LONG) {
                floatProfit = calcPriceRangeFee(contractPosition.getHoldVol(), contractPosition.getHoldAvgPrice(), ticker.getFairPrice(), basic.getContract().getContractSize(), basic.getContract().isQuoteSameAsPrice());
            } else {
                floatProfit = calcPriceDiffFee(contractPosition.getHoldVol(), contractPosition.getHoldAvgPrice(), ticker.getFairPrice(), basic.getContract().getContractSize(), basic.getContract().isQuoteSameAsPrice());
            }
        }
        // Margin plus floating profit is floored at 0 before the position value is added through
        // addWithScale with 2.
        return MathHelper.addWithScale(holdValue, Math.max(initialMargin + floatProfit, 0), 2);
    }

    /**
     * Price at which the position's margin, less its maintenance margin, is used up. The margin is
     * the position's initial margin, plus the available balance when an account is given. For
     * direction 1 the price is (value − margin) ÷ (volume × size × (1 − fee)), otherwise (value +
     * margin) ÷ (volume × size × (1 + fee)). It is inverted when quote equals price, then rounded
     * to price decimals.
     */
    public static double calcLiquidationPriceByAccount(ContractPosition contractPosition, ContractAccount contractAccount, ContractBasic basic) {
        DecimalFormat decimalFormat = NumberUtil.getDecimalFormat(-1);
        double openVol = MathHelper.toDouble(contractPosition.getHoldVol());
        double holdPrice = MathHelper.toDouble(contractPosition.getHoldAvgPrice());
        double holdValue = calcTradeValue(decimalFormat.format(openVol),decimalFormat.format(holdPrice), basic.getContract());
        double marginAmount = MathHelper.toDouble(contractPosition.getInitialMargin());
        if (contractAccount != null) {
            double floatProfit = 0;

            ContractTicker ticker = SwapLogicGlobal.findContractTicker(contractPosition.getContract_id());
            if (ticker != null) {
                if (contractPosition.getPositionType() == ContractPosition.POSITION_TYPE_LONG) {
                    floatProfit = calcPriceRangeFee(contractPosition.getHoldVol(), contractPosition.getHoldAvgPrice(), ticker.getFairPrice(), basic.getContract().getContractSize(), basic.getContract().isQuoteSameAsPrice());
                } else {
                    floatProfit = calcPriceDiffFee(contractPosition.getHoldVol(), contractPosition.getHoldAvgPrice(), ticker.getFairPrice(), basic.getContract().getContractSize(), basic.getContract().isQuoteSameAsPrice());
                }
            }


            // Total position profit minus this position's own floating profit leaves the other
            // positions' net result; only a loss from them reduces the balance.
            floatProfit = MathHelper.subtractFromString(contractAccount.getTotalPositionProfit(), floatProfit);
            double min = Math.min(floatProfit,0);
            double accountBalance = MathHelper.add(MathHelper.toDouble(contractAccount.getAvailableBalance()), min);

            marginAmount = MathHelper.add(marginAmount, accountBalance);

        }

        double marginValue = MathHelper.subtract(marginAmount,MathHelper.toDouble(contractPosition.getMaintenanceMargin()));
        double contractSize = MathHelper.toDouble(basic.getContract().getContractSize());
        double takerFee = MathHelper.toDouble(basic.getFeeConfig().getTakerFee());
        double sizeWithFee;
        double clongTime;
        if (contractPosition.getDirection() == 1) {
            // Example with quote unlike price and fee 0: volume 10, size 1, average 100 (value
            // 1000), margin 100 and maintenance 10 give (1000 − 90) ÷ 10 = 91.
            marginValue = MathHelper.subtract(holdValue, marginValue);
            if (marginValue <= 0) {
                return 0;
            }

            sizeWithFee = MathHelper.multiply(contractSize,1 - takerFee);
            clongTime = MathHelper.multiply(openVol, sizeWithFee);
        } else {
            marginValue = MathHelper.add(holdValue, marginValue);
            sizeWithFee = MathHelper.multiply(contractSize,1 + takerFee);
            clongTime = MathHelper.multiply(openVol, sizeWithFee);
        }

        // A zero or negative volume × size reports -1; direction 1 with nothing left above margin
        // reports 0.
        if (clongTime <= 0) {
            return -1;
        }
        clongTime = MathHelper.divide(marginValue, clongTime);
        if (basic.getContract().isQuoteSameAsPrice()) {
            clongTime = MathHelper.divide(1,clongTime);
        }
        return MathHelper.round(clongTime,basic.getContract().getPriceDecimals());
    }

    /**
     * Price at which tradePrice (a volume, as the callers here pass it) is worth openAmount, via
     * calcEntryRatio and rounded to price decimals. Its -1 results are rounded too.
     */
    private static double calcTradeMargin(String openAmount, String tradePrice, Contract contract) {
        if (contract == null) {
            return 0;
        }
        double valueRatio = calcEntryRatio(openAmount,tradePrice,contract.getContractSize(),contract.isQuoteSameAsPrice());
        return MathHelper.round(valueRatio,contract.getPriceDecimals());
    }

    /**
     * Scales the position's maintenance margin by the tier's initial ÷ maintenance margin; a tier
     * maintenance margin that is not positive gives 0.
     */
    public static double calcPositionRatioByLimit(ContractPosition contractPosition, ContractRiskLimit contractRiskLimit) {
        if (MathHelper.toDouble(contractRiskLimit.getMaintenanceMargin()) <= 0) {
            return 0;
        }

        double riskRatio = MathHelper.multiplyStrings(contractRiskLimit.getInitialMargin(),contractPosition.getMaintenanceMargin());
        return MathHelper.divide(riskRatio, MathHelper.toDouble(contractRiskLimit.getMaintenanceMargin()));
    }

    /**
     * Position risk share: maintenance margin ÷ position value (capped at 0.5 by
     * calcPositionRatio), times the tier's initial ÷ maintenance margin, capped at 1. Example:
     * maintenance 5 on value 1000 is 0.005; with tier 0.01 / 0.005 it becomes 0.01.
     */
    public static double calcPositionRiskRatio(ContractPosition contractPosition, Contract contract, ContractRiskLimit contractRiskLimit) {
        double riskRatio = calcPositionRatio(contractPosition,contract);
        if (riskRatio <= 0) {
            return 0;
        }
        riskRatio = MathHelper.multiply(MathHelper.toDouble(contractRiskLimit.getInitialMargin()),riskRatio);
        riskRatio = MathHelper.divide(riskRatio,MathHelper.toDouble(contractRiskLimit.getMaintenanceMargin()));
        if (riskRatio >= 1) {
            return 1;
        }
        return riskRatio;
    }

    private static double calcPositionRatio(ContractPosition contractPosition, Contract contract) {
        double valueRatio = calcTradeValue(contractPosition.getHoldVol(),contractPosition.getHoldAvgPrice(),contract);
        if (valueRatio <= 0) {
            return 0;
        }
        valueRatio = MathHelper.divide(MathHelper.toDouble(contractPosition.getMaintenanceMargin()),valueRatio);
        if (valueRatio >0.5D) {
            return 0.5D;
        }
        return valueRatio;
    }

    /**
     * Tiered initial-margin ratio. Up to baseLimit, or with a non-positive step, it is the initial
     * margin; above that it is initialMargin × (ceil((amount − baseLimit) ÷ step) + 1), capped at
     * 1. Example: base 100, step 50, initial 0.01 and amount 180 give ceil(1.6) = 2 and a ratio of
     * 0.03; exactly 150 gives 0.02.
     */
    public static double calcRiskRatioCapped(String openAmount, ContractRiskLimit contractRiskLimit) {
        if (MathHelper.toDouble(openAmount) <= MathHelper.toDouble(contractRiskLimit.getBaseLimit()) ||
                MathHelper.toDouble(contractRiskLimit.getStep()) <= 0) {
            return MathHelper.toDouble(contractRiskLimit.getInitialMargin());
        }
        double ceil = Math.ceil(MathHelper.divide(
                MathHelper.subtractStrings(openAmount, contractRiskLimit.getBaseLimit()),
                MathHelper.toDouble(contractRiskLimit.getStep())
        ));
        double riskRatio = MathHelper.multiply(MathHelper.toDouble(contractRiskLimit.getInitialMargin()),(ceil + 1));
        if (riskRatio > 1) {
            return 1;
        } else {
            return riskRatio;
        }
    }

    /**
     * Same tiering as calcRiskRatioCapped, applied to the maintenance margin and capped at 0.5;
     * with maintenance 0.005 the amount 180 gives 0.015.
     */
    public static double calcRiskLimitRate(String openAmount, ContractRiskLimit contractRiskLimit) {
        if (MathHelper.toDouble(openAmount) <= MathHelper.toDouble(contractRiskLimit.getBaseLimit()) ||
                MathHelper.toDouble(contractRiskLimit.getStep()) <= 0) {
            return MathHelper.toDouble(contractRiskLimit.getMaintenanceMargin());
        }
        double ceil = Math.ceil(MathHelper.divide(
                MathHelper.subtractStrings(openAmount,contractRiskLimit.getBaseLimit()),
                MathHelper.toDouble(contractRiskLimit.getStep())
        ));
        double riskRatio = MathHelper.multiply(MathHelper.toDouble(contractRiskLimit.getMaintenanceMargin()),(ceil + 1));
        if (riskRatio > 0.5) {
            return 0.5;
        } else {
            return riskRatio;
        }
    }

    /**
     * Volume-weighted price for filling leftValue from depth levels: buy arrays are walked from
     * the first index, others from the last. Each fully consumed level adds price × vol, and the
     * level that covers the rest adds rest × price before the total is divided by leftValue.
     * Example: levels (100, 2) and (101, 3) with leftValue 4 give (200 + 202) ÷ 4 = 100.5. Null
     * levels are skipped, and a null or empty list returns 0.
     */
    public static double calcAveragePriceFromDepth(String leftValue, List<DepthData> arrayList, boolean isBuyArray) {
        if (arrayList == null || arrayList.size() <= 0) {
            return 0;
        }

        double tmpVol = MathHelper.toDouble(leftValue);
        if (isBuyArray) {
            double usedVol = 0;
            for (int i = 0; i < arrayList.size(); i++) {
                DepthData aData = arrayList.get(i);
                if (aData == null) {
                    continue;
                }
                if (tmpVol > MathHelper.toDouble(aData.getVol())) {
                    tmpVol = MathHelper.subtract(tmpVol,MathHelper.toDouble(aData.getVol()));
                    usedVol = MathHelper.add(usedVol,MathHelper.multiplyStrings(aData.getPrice(),aData.getVol()));
                    continue;
                } else {
                    usedVol = MathHelper.add(usedVol,MathHelper.multiply(tmpVol,MathHelper.toDouble(aData.getPrice())));
                    double usedAmount = 0;
                    return usedAmount > 0 ? MathHelper.divide(usedVol, MathHelper.subtract(MathHelper.toDouble(leftValue),usedAmount))
                            : MathHelper.divide(usedVol, MathHelper.toDouble(leftValue));
                }
            }
            // When the book runs out, the average covers only the filled part, leftValue minus the
            // remainder.
            if (tmpVol > 0) {
                return MathHelper.divide(usedVol, MathHelper.subtract(MathHelper.toDouble(leftValue),tmpVol));
            } else {
                return MathHelper.divide(usedVol, MathHelper.toDouble(leftValue));
            }
        } else {
            double usedVol = 0;
            for (int i = arrayList.size() - 1; i >= 0; i--) {
                DepthData aData = arrayList.get(i);
                if (aData == null) {
                    continue;
                }
                if (tmpVol > MathHelper.toDouble(aData.getVol())) {
                    tmpVol = MathHelper.subtract(tmpVol,MathHelper.toDouble(aData.getVol()));
                    usedVol = MathHelper.add(usedVol,MathHelper.multiplyStrings(aData.getPrice(),aData.getVol()));
                    continue;
                } else {
                    usedVol = MathHelper.add(usedVol,MathHelper.multiply(tmpVol,MathHelper.toDouble(aData.getPrice())));
                    double usedAmount = 0;
                    return usedAmount > 0 ? MathHelper.divide(usedVol, MathHelper.subtract(MathHelper.toDouble(leftValue),usedAmount))
                            : MathHelper.divide(usedVol, MathHelper.toDouble(leftValue));
                }
            }
            // Same run-out handling as on the buy side.
            if (tmpVol > 0) {
                return MathHelper.divide(usedVol, MathHelper.subtract(MathHelper.toDouble(leftValue),tmpVol));
            } else {
                return MathHelper.divide(usedVol, MathHelper.toDouble(leftValue));
            }
        }
    }

    /**
     * Display text for a contract volume under the unit setting read through
     * SwapLogicGlobal.appContext. Mode 0 keeps contracts at the contract's volume precision. Mode
     * 1 converts to coin as volume × contract size, divided by priceMark when quote equals price,
     * and prints it with getDecimalFormat(-1). Other modes and a null contract give "0".
     */
    public static String formatValue(Contract contract, double value, double priceMark) {
        if (contract == null) {
            return "0";
        }
        DecimalFormat df = NumberUtil.getDecimalFormat(contract.getVolPrecision());
        DecimalFormat df1 = NumberUtil.getDecimalFormat(-1);
        int unitMode = LogicContractSetting.getContractUnit(SwapLogicGlobal.appContext);

        if (unitMode == 0) {
            return df.format(value);
        } else if (unitMode == 1) {
            if (contract.isQuoteSameAsPrice()) {
                double baseCur = MathHelper.multiply(value,MathHelper.toDouble(contract.getContractSize()));
                double coin = MathHelper.divide(baseCur,priceMark);
                return df1.format(coin);
            } else {
                double baseCur = MathHelper.multiply(value,MathHelper.toDouble(contract.getContractSize()));
                return df1.format(baseCur);
            }
        }
        return "0";
    }

    /**
     * Same conversion and fallbacks as formatValue.
     */
    public static String formatVolume(Contract contract, double value, double priceMark) {
        if (contract == null) {
            return "0";
        }
        DecimalFormat df = NumberUtil.getDecimalFormat(contract.getVolPrecision());
        DecimalFormat df1 = NumberUtil.getDecimalFormat(-1);
        int unitMode = LogicContractSetting.getContractUnit(SwapLogicGlobal.appContext);

        if (unitMode == 0) {
            return df.format(value);
        } else if (unitMode == 1) {
            if (contract.isQuoteSameAsPrice()) {
                double baseCur = MathHelper.multiply(value,MathHelper.toDouble(contract.getContractSize()));
                double coin = MathHelper.divide(baseCur,priceMark);
                return df1.format(coin);
            } else {
                double baseCur = MathHelper.multiply(value,MathHelper.toDouble(contract.getContractSize()));
                return df1.format(baseCur);
            }
        }
        return "0";
    }

    /**
     * Reverse of formatValue's mode 1: a coin amount becomes contracts at volume precision, as
     * amount × priceMark ÷ size when quote equals price and amount ÷ size otherwise. Mode 0, other
     * modes and a null contract return the input text unchanged.
     */
    public static String formatAmount(Contract contract, String value, String priceMark) {
        if (contract == null) {
            return value;
        }
        DecimalFormat df = NumberUtil.getDecimalFormat(contract.getVolPrecision());
        int unitMode = LogicContractSetting.getContractUnit(SwapLogicGlobal.appContext);

        if (unitMode == 0) {
            return value;
        } else if (unitMode == 1) {
            if (contract.isQuoteSameAsPrice()) {
                double baseCur = MathHelper.multiplyStrings(value,priceMark);
                baseCur = MathHelper.divide(baseCur,MathHelper.toDouble(contract.getContractSize()));
                return df.format(baseCur);
            } else {
                double baseCur = MathHelper.divideStrings(value,contract.getContractSize());
                return df.format(baseCur);
            }
        }
        return value;
    }

    /**
     * Like formatValue but with the caller's context, and the text carries a unit: the
     * contracts-unit string resource in mode 0, the base coin name in mode 1.
     */
    public static String formatAmountWithUnit(Contract contract,String value, String priceMark, Context context) {
        if (contract == null) {
            return "0";
        }
        DecimalFormat df = NumberUtil.getDecimalFormat(contract.getVolPrecision());
        DecimalFormat df1 = NumberUtil.getDecimalFormat(-1);
        int unitMode = LogicContractSetting.getContractUnit(context);

        if (unitMode == 0) {
            return df.format(MathHelper.toDouble(value)) + context.getString(R.string.str_contracts_unit);
        } else if (unitMode == 1) {
            if (contract.isQuoteSameAsPrice()) {
                double baseCur = MathHelper.multiplyStrings(value,contract.getContractSize());
                baseCur = MathHelper.divide(baseCur,MathHelper.toDouble(priceMark));
                return df1.format(baseCur) + contract.getBaseCoin();
            } else {
                double baseCur = MathHelper.multiplyStrings(value,contract.getContractSize());
                return df1.format(baseCur) + contract.getBaseCoin();
            }
        }
        return "0";
    }

    /**
     * Held size for display: mode 0 shows coin as volume × size (divided by the average price when
     * quote equals price) with the base coin name, and any other mode shows the held volume with
     * the contracts-unit string. Non-positive inputs or a null contract show "0" with the suffix.
     */
    public static String formatCost(String holdVol, String avgPrice, Contract contract) {
        int unitMode = LogicContractSetting.getContractUnit(SwapLogicGlobal.appContext);

        if (MathHelper.toDouble(holdVol) <= 0 || MathHelper.toDouble(avgPrice) <= 0 || contract == null) {
            return "0" + (unitMode == 0  ? (contract != null ? contract.getBaseCoin() : null) : SwapLogicGlobal.appContext.getString(R.string.str_contracts_unit));
        }
        double tradeValue = 0;
        if (contract.isQuoteSameAsPrice()) {
            tradeValue = MathHelper.divideStrings(holdVol, avgPrice);
        } else {
            tradeValue = MathHelper.toDouble(holdVol);
        }
        DecimalFormat df = NumberUtil.getDecimalFormat(contract.getVolPrecision());
        DecimalFormat df1 = NumberUtil.getDecimalFormat(-1);
        if (unitMode == 0) {
            tradeValue = MathHelper.multiply(tradeValue,MathHelper.toDouble(contract.getContractSize()));
            return df1.format(tradeValue) + contract.getBaseCoin();
        } else {
            if (contract.isQuoteSameAsPrice()) {
                return df.format(MathHelper.toDouble(holdVol)) + SwapLogicGlobal.appContext.getString(R.string.str_contracts_unit);
            } else {
                return df.format(tradeValue) + SwapLogicGlobal.appContext.getString(R.string.str_contracts_unit);
            }
        }
    }

    /**
     * Floating profit at priceMarkReal, used for long positions in the callers here, with n =
     * volume × tradeValue (the contract size there). It is n ÷ avg − n ÷ mark when quote equals
     * price, else n × (mark − avg). Example: volume 10, size 1, avg 100 and mark 110 with quote
     * unlike price give 1100 − 1000 = 100. Any non-positive input returns 0.
     */
    public static double calcPriceRangeFee(String holdVol, String avgPrice, String priceMarkReal, String tradeValue, boolean isBTCCoin) {
        if (MathHelper.toDouble(holdVol) <= 0) {
            return 0;
        }
        if (MathHelper.toDouble(avgPrice) <= 0) {
            return 0;
        }
        if (MathHelper.toDouble(priceMarkReal) <= 0) {
            return 0;
        }
        if (MathHelper.toDouble(tradeValue) <= 0) {
            return 0;
        }
        if (isBTCCoin) {
            double longDiff = MathHelper.divide(MathHelper.multiplyStrings(holdVol,tradeValue),MathHelper.toDouble(avgPrice));
            double shortDiff = MathHelper.divide(MathHelper.multiplyStrings(holdVol,tradeValue),MathHelper.toDouble(priceMarkReal));
            return MathHelper.subtract(longDiff, shortDiff);
        }
        double longDiff = MathHelper.multiply(MathHelper.multiplyStrings(holdVol,tradeValue),MathHelper.toDouble(avgPrice));
        double shortDiff = MathHelper.multiply(MathHelper.multiplyStrings(holdVol,tradeValue),MathHelper.toDouble(priceMarkReal));
        return MathHelper.subtract(shortDiff, longDiff);
    }

    /**
     * Negation of calcPriceRangeFee with the same four zero-returning guards, used for non-long
     * positions; the example there gives −100.
     */
    public static double calcPriceDiffFee(String holdVol, String avgPrice, String priceMarkReal, String tradeValue, boolean isBTCCoin) {
        if (MathHelper.toDouble(holdVol) <= 0) {
            return 0;
        }
        if (MathHelper.toDouble(avgPrice) <= 0) {
            return 0;
        }
        if (MathHelper.toDouble(priceMarkReal) <= 0) {
            return 0;
        }
        if (MathHelper.toDouble(tradeValue) <= 0) {
            return 0;
        }
        if (isBTCCoin) {
            double longDiff = MathHelper.divide(MathHelper.multiplyStrings(holdVol,tradeValue),MathHelper.toDouble(avgPrice));
            double shortDiff = MathHelper.divide(MathHelper.multiplyStrings(holdVol,tradeValue),MathHelper.toDouble(priceMarkReal));
            return MathHelper.subtract(shortDiff, longDiff);
        }

        double longDiff = MathHelper.multiply(MathHelper.multiplyStrings(holdVol,tradeValue),MathHelper.toDouble(avgPrice));
        double shortDiff = MathHelper.multiply(MathHelper.multiplyStrings(holdVol,tradeValue),MathHelper.toDouble(priceMarkReal));
        return MathHelper.subtract(longDiff, shortDiff);
    }
}
