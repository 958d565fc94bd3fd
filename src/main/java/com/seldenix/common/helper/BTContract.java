package com.seldenix.common.helper;

import android.text.TextUtils;

import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.ContractOrderSize;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contract module's cache of the signed-in user's contract accounts, positions and orders, as
 * ReqHelper and the contract screens fetch them (the app's own com.mellenia.oem.helper.BTContract
 * keeps its separate copy). Positions are kept per contract id (0 = all contracts) and per coin.
 */
public class BTContract {

    private static BTContract instance;

    private final List<ContractAccount> accounts = new ArrayList<>();
    private boolean loaded = false;
    private final Map<Integer, List<ContractPosition>> positionsByContract = new HashMap<>();
    private final Map<String, List<ContractPosition>> positionsByCoin = new HashMap<>();
    private final Map<Integer, List<ContractOrder>> orders = new HashMap<>();
    private final Map<Integer, List<ContractOrder>> planOrders = new HashMap<>();

    public static BTContract getInstance() {
        if (instance == null) {
            instance = new BTContract();
        }
        return instance;
    }

    /** Forgets everything, as on logout. */
    public void clear() {
        clearAccounts();
        positionsByContract.clear();
        positionsByCoin.clear();
        orders.clear();
        planOrders.clear();
    }

    public void clearAccounts() {
        accounts.clear();
        loaded = false;
    }

    public void setAccounts(List<ContractAccount> list) {
        if (list != null) {
            accounts.clear();
            accounts.addAll(list);
        }
    }

    public void addAccounts(List<ContractAccount> list) {
        setAccounts(list);
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public List<ContractAccount> getContractAccounts() {
        return accounts;
    }

    public ContractAccount getContractAccount(String coinCode) {
        for (ContractAccount account : accounts) {
            if (account != null && TextUtils.equals(account.getCoin_code(), coinCode)) {
                return account;
            }
        }
        return null;
    }

    public void setPositions(int contractId, List<ContractPosition> list) {
        positionsByContract.put(contractId, list);
    }

    public void setPositions(String coinCode, List<ContractPosition> list) {
        positionsByCoin.put(coinCode, list);
    }

    public void clearPositions() {
        positionsByCoin.clear();
    }

    public Map<String, List<ContractPosition>> getPositionMap() {
        return positionsByCoin;
    }

    public List<ContractPosition> getPositions(String coinCode) {
        return positionsByCoin.get(coinCode);
    }

    /**
     * The open position of that contract and side (1 long, 2 short): from the settle coin's list when one is kept (the
     * positions page keeps it current from the socket), else from the contract's own list once it is loaded (an empty
     * reply stores none), else from the all-contracts list.
     */
    public ContractPosition getPosition(int contractId, int positionType) {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract != null && positionsByCoin.get(contract.getSettleCoin()) != null) {
            return findIn(positionsByCoin.get(contract.getSettleCoin()), contractId, positionType);
        }
        int list = positionsByContract.containsKey(contractId) ? contractId : 0;
        return findIn(positionsByContract.get(list), contractId, positionType);
    }

    public ContractPosition findPosition(int contractId, int positionType) {
        return getPosition(contractId, positionType);
    }

    private static ContractPosition findIn(List<ContractPosition> list, int contractId, int positionType) {
        if (list == null) {
            return null;
        }
        for (ContractPosition position : list) {
            if (position != null && position.getContract_id() == contractId && position.getPositionType() == positionType) {
                return position;
            }
        }
        return null;
    }

    public void putOrders(int contractId, List<ContractOrder> list) {
        orders.put(contractId, list);
    }

    public List<ContractOrder> getOrders(int contractId) {
        return orders.get(contractId);
    }

    public List<ContractOrder> getContractOrders(int contractId) {
        return orders.get(contractId);
    }

    /**
     * The unfilled size of that contract's open orders going one way (1 open long ... 4 open short):
     * sellSize holds the contracts left, buySize their value at the order prices, as
     * ContractCalculate reads them (buySize / sellSize is the average price).
     */
    public ContractOrderSize getOpenOrders(int contractId, int way) {
        double volume = 0;
        double value = 0;
        List<ContractOrder> list = orders.get(contractId);
        if (list != null) {
            for (ContractOrder order : list) {
                if (order != null && order.getWay() == way) {
                    double left = MathHelper.subtract(order.getVol(), order.getDoneVol());
                    volume += left;
                    value += MathHelper.multiply(left, MathHelper.toDouble(order.getPrice()));
                }
            }
        }
        DecimalFormat df = NumberUtil.getDecimalFormat(-1);
        ContractOrderSize size = new ContractOrderSize();
        size.setSellSize(df.format(volume));
        size.setBuySize(df.format(value));
        return size;
    }

    public void putPlanOrders(int contractId, List<ContractOrder> list) {
        planOrders.put(contractId, list);
    }

    public void setPlanOrders(int contractId, List<ContractOrder> list) {
        planOrders.put(contractId, list);
    }

    public List<ContractOrder> getPlanOrders(int contractId) {
        return planOrders.get(contractId);
    }
}
