package net.sylelin.emmabridge.billing.service;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sylelin.emmabridge.billing.domain.common.DeductionMethod;
import net.sylelin.emmabridge.billing.domain.coupon.CouponTemplate;
import net.sylelin.emmabridge.billing.domain.coupon.PaymentSystem;
import net.sylelin.emmabridge.billing.domain.coupon.PgPaymentLog;
import net.sylelin.emmabridge.billing.domain.coupon.UserCoupon;
import net.sylelin.emmabridge.billing.domain.coupon.UserReissueInfo;
import net.sylelin.emmabridge.billing.domain.dto.BoardDTO;
import net.sylelin.emmabridge.billing.domain.enummeration.ActionType;
import net.sylelin.emmabridge.billing.domain.enummeration.CouponType;
import net.sylelin.emmabridge.billing.domain.enummeration.DateType;
import net.sylelin.emmabridge.billing.domain.enummeration.PaymentType;
import net.sylelin.emmabridge.billing.domain.enummeration.PriceType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.domain.log.BillingLog;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientInfo;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillClientPrice;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillGroupInfo;
import net.sylelin.emmabridge.billing.domain.postbill.PostbillGroupPrice;
import net.sylelin.emmabridge.billing.domain.user.BillingUser;
import net.sylelin.emmabridge.billing.domain.user.BillingUserGroup;
import net.sylelin.emmabridge.billing.service.billinglog.BillingLogManager;
import net.sylelin.emmabridge.billing.service.charge.CouponCharge;
import net.sylelin.emmabridge.billing.service.charge.PostbillCharge;
import net.sylelin.emmabridge.billing.service.common.CommonService;
import net.sylelin.emmabridge.billing.service.deduction.CouponDeduction;
import net.sylelin.emmabridge.billing.service.deduction.Deduction;
import net.sylelin.emmabridge.billing.service.deduction.PostbillDeduction;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;
import net.sylelin.emmabridge.billing.service.refund.CouponRefund;
import net.sylelin.emmabridge.billing.service.refund.PostbillRefund;
import net.sylelin.emmabridge.billing.service.refund.Refund;
import net.sylelin.emmabridge.billing.service.user.UserManager;
import net.sylelin.emmabridge.billing.util.EnumUtil;

import org.json.JSONException;

/**
 * Front end for billing. Each call resolves the user's payment type to a deduction or refund
 * object, or uses the shared post and cc objects for group, plan and coupon administration.
 * Between startTran and endTran every call goes through one CommonService, so all the work shares
 * one transaction. Outside that window each call works on its own object. The transaction state
 * lives in instance fields, so each caller needs its own manager for its transaction.
 */
public class BillingManager {
	/**
	 * Used for payment type and user/group status lookups. These lookups are not part of the
	 * shared transaction.
	 */
	UserManager userMgr = new UserManager();
	/**
	 * One instance per manager, so it can become commonService and own a transaction across
	 * postbill administration calls.
	 */
	PostbillCharge post = new PostbillCharge();
	/**
	 * One instance per manager, so it can become commonService and own a transaction across coupon
	 * plan and coupon calls.
	 */
	CouponCharge cc = new CouponCharge();

	private boolean isExecuteCommit = false;//startTran을 할 때만True. 
	private boolean isAutoCommit = true; //startTran 호출 전, endTran 호출 후에는 true. 
	/**
	 * The service that owns the open transaction. The first call after startTran sets it, and
	 * every later call must resolve to a compatible type or it throws "997" or "106". endTran does
	 * not clear it, so a later startTran on the same manager keeps this object and its type.
	 */
	private CommonService commonService = null;

	/**
	 * Read through its own BillingLogManager, outside any transaction opened with startTran.
	 */
	public BillingLog getBillingLog(List<String> billingLogTypeList, String tranKey, Long billingKey) throws BillingServiceException {
		BillingLogManager mgr = new BillingLogManager();
		BillingLog billingLog = mgr.getBillingLogOne(billingLogTypeList, tranKey, billingKey);

		return billingLog;
	}


	/**
	 * 사용자의 과금 타입을 조회한다. 설정되지 않았거나 알 수 없는 타입이면 null을 반환한다.
	 * @param userKey
	 * @return
	 * @throws BillingServiceException
	 */
	public PaymentType getPaymentType(String userKey) throws BillingServiceException {
		// Unknown codes give null here, whereas getDeductionObject and getRefundObject throw "211"
		// for them.
		PaymentType type = null;

		String paymentType = userMgr.getUserPaymentType(userKey);

		if(paymentType != null){
			if(paymentType.equals(PaymentType.INSTANCE_CHECK.getCode())){
				type = PaymentType.INSTANCE_CHECK;
			} else if(paymentType.equals(PaymentType.COUPON_SYSTEM.getCode())){
				type = PaymentType.COUPON_SYSTEM;
			}
		}
		return type;
	}


	/**
	 * 차감프로시저를 수행하고 요청내역을 DEDUCTION 테이블에 insert한다. 차감금액은 각 프로시저에 정의된대로 차감된다 <br/>
	 * @param jsonString
	 * @param tranKey
	 * @param updateUser
	 * @return
	 * @throws BillingServiceException
	 */
	public long startBilling(String jsonString, String tranKey, String updateUser) throws BillingServiceException {

		// Stays -1 when the chosen overload finds no deduction object for the user.
		long billingKey = -1;
		try{
			// Malformed JSON surfaces as JSONException and is reported as "999" below.
			DeductionMethod dm = EnumUtil.parseDeductionMethod(jsonString);
			Long userCouponKey = dm.getUserCouponKey();
			String userKey = dm.getUserKey();
			// Must be present in the JSON. A null count fails with NullPointerException when
			// unboxed below.
			Integer reqCount = dm.getReqCount();
			List<PriceType> priceTypeList = dm.getPriceTypeList();
			List<CouponType> couponTypeList = dm.getCouponTypeList();
			ServiceType serviceType = dm.getServiceType();

			// A coupon key takes precedence. The price and coupon type lists are then not passed
			// on.
			if (userCouponKey != null){
				billingKey = this.startBilling(userKey, tranKey, userCouponKey, serviceType, reqCount.intValue(), updateUser);
			}
			else {
				billingKey = this.startBilling(userKey, tranKey, priceTypeList, couponTypeList, serviceType, reqCount.intValue(), updateUser);
			}
		}
		catch(JSONException e){
			// Only the code "999" reaches the caller. The parse error itself goes to stderr.
			e.printStackTrace();
			throw new BillingServiceException("999");
		}
		return billingKey;
	}

	/**
	 * 차감프로시저를 수행하고 요청내역을 DEDUCTION 테이블에 insert한다. 차감금액은 각 프로시저에 정의된대로 차감된다 <br/>
	 * @param userKey
	 * @param tranKey
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	public long startBilling(String userKey, String tranKey, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException{

		// Looked up on every call, even inside a transaction. There the new object only serves to
		// check that the user's payment type matches the service already holding the transaction,
		// and then it is replaced.
		Deduction deduction = getDeductionObject(userKey);

		// Transaction mode. The first call after startTran stores its service object in
		// commonService. Later calls swap their fresh object for commonService, so the work runs
		// on the object that holds the transaction. A user whose concrete class differs from
		// commonService throws "997", for example a coupon user after a postbill user.
		if(!isAutoCommit){
			Deduction svc=null;
			// No class check is done when either side is null. A null deduction falls through to
			// the -1 return below and leaves commonService as it was.
			if(commonService!=null && deduction!=null){

				if(commonService instanceof CouponDeduction && deduction instanceof CouponDeduction ){
					deduction = (Deduction)commonService;
				}
				else if(commonService instanceof PostbillDeduction && deduction instanceof PostbillDeduction) {
					deduction = (Deduction)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=deduction;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				// Only reachable with a null deduction. If commonService were not a Deduction and
				// deduction were non-null, the class check above would already have thrown "997".
				if(commonService instanceof Deduction)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		// A user without a payment type who passes every status check gets no deduction object. -1
		// is the "nothing billed" result.
		if (deduction == null) return -1;

		// The typed null makes the call resolve to the List<String> overload. A bare null would be
		// ambiguous with the Long userCouponKey overload, which has the same number of arguments.
		List<String> priceType = null;
		return deduction.startBilling(userKey, tranKey, priceType, serviceType, reqCount, updateUser);
	}

	/**
	 * 차감프로시저를 수행하고 요청내역을 DEDUCTION 테이블에 insert한다. 차감금액은 각 프로시저에 정의된대로 차감된다 <br/>
	 * 선불인 경우 해당 플랜의 costCount가 적용된다.<br/>
	 * 후불은 프리페이드 사용을 위해 구현되어있으나 사용되지 않음 < 후불인 경우 해당 플랜의 costCount 인자가 사용되지 않음. 0이면 적용안됨 < <br/>
	 *
	 * @param userKey
	 * @param tranKey
	 * @param priceType
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	public long startBilling(String userKey, String tranKey, List<String> priceType, ServiceType serviceType, int reqCount, String updateUser)
			throws BillingServiceException {

		// Same routing as the overload above. priceType is passed on unchanged.
		Deduction deduction = getDeductionObject(userKey);

		if(!isAutoCommit){
			Deduction svc=null;
			if(commonService!=null && deduction!=null){

				if(commonService instanceof CouponDeduction && deduction instanceof CouponDeduction ){
					deduction = (Deduction)commonService;
				}
				else if(commonService instanceof PostbillDeduction && deduction instanceof PostbillDeduction) {
					deduction = (Deduction)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=deduction;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Deduction)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		// No deduction object for this user means nothing is billed and -1 is returned.
		if (deduction == null) {
			return -1;
		}
		return deduction.startBilling(userKey, tranKey, priceType, serviceType, reqCount, updateUser);
	}

	/**
	 * 차감프로시저를 수행하고 요청내역을 DEDUCTION 테이블에 insert한다. 차감금액은 각 프로시저에 정의된대로 차감된다 <br/>
	 * 선불인 경우 해당 플랜의 costCount가 적용된다.<br/>
	 * 후불은 프리페이드 사용을 위해 구현되어있으나 사용되지 않음 < 후불인 경우 해당 플랜의 costCount 인자가 사용되지 않음. 0이면 적용안됨 < <br/>
	 *
	 * @param userKey
	 * @param tranKey
	 * @param priceType
	 * @param couponType
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	public long startBilling(String userKey, String tranKey, List<String> priceType, CouponType couponType,  ServiceType serviceType, int reqCount, String updateUser)
			throws BillingServiceException {

		// Same routing as the other startBilling overloads. Only the final call differs, adding
		// one couponType.
		Deduction deduction = getDeductionObject(userKey);

		if(!isAutoCommit){
			Deduction svc=null;
			if(commonService!=null && deduction!=null){

				if(commonService instanceof CouponDeduction && deduction instanceof CouponDeduction ){
					deduction = (Deduction)commonService;
				}
				else if(commonService instanceof PostbillDeduction && deduction instanceof PostbillDeduction) {
					deduction = (Deduction)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=deduction;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Deduction)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (deduction == null) {
			return -1;
		}
		return deduction.startBilling(userKey, tranKey, priceType, couponType, serviceType, reqCount, updateUser);
	}

	/**
	 * 차감프로시저를 수행하고 요청내역을 DEDUCTION 테이블에 insert한다. 차감금액은 각 프로시저에 정의된대로 차감된다 <br/>
	 * 선불인 경우 해당 플랜의 costCount가 적용된다.<br/>
	 * 후불은 프리페이드 사용을 위해 구현되어있으나 사용되지 않음 < 후불인 경우 해당 플랜 특징성에 맞게 해당 객체에 설정되어야함. costCount 인자를 사용할 수 도 있음. 0이면 적용안됨..<br/>
	 * @param userKey
	 * @param tranKey
	 * @param priceType
	 * @param couponTypeList
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	public long startBilling(String userKey, String tranKey, List<PriceType> priceType, List<CouponType> couponTypeList,  ServiceType serviceType, int reqCount, String updateUser)
			throws BillingServiceException {

		// Same routing as the other startBilling overloads. The JSON entry point uses this
		// overload when no userCouponKey is given.
		Deduction deduction = getDeductionObject(userKey);

		if(!isAutoCommit){
			Deduction svc=null;
			if(commonService!=null && deduction!=null){

				if(commonService instanceof CouponDeduction && deduction instanceof CouponDeduction ){
					deduction = (Deduction)commonService;
				}
				else if(commonService instanceof PostbillDeduction && deduction instanceof PostbillDeduction) {
					deduction = (Deduction)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=deduction;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Deduction)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (deduction == null) {
			return -1;
		}
		return deduction.startBilling(userKey, tranKey, priceType, couponTypeList, serviceType, reqCount, updateUser);
	}


	/**
	 * 차감프로시저를 수행하고 요청내역을 DEDUCTION 테이블에 insert한다. 차감금액은 각 프로시저에 정의된대로 차감된다 <br/>
	 * 본 메소드를 호출됬을 때는 선불 서비스의 경우 해당 플랜의 costCount가 적용된다.<br/>
	 * costCount 값이 0이거나 null일 경우 차감단가에 유지.<br/>
	 * 후불의경우 특정 플랜에 할인율이 적용된다.<br/>
	 * @param userKey
	 * @param tranKey
	 * @param userCouponKey
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	public long startBilling(String userKey, String tranKey, Long userCouponKey, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException{
		// Same routing as the other startBilling overloads. The JSON entry point uses this
		// overload when a userCouponKey is given.
		Deduction deduction = getDeductionObject(userKey);

		if(!isAutoCommit){
			Deduction svc=null;
			if(commonService!=null && deduction!=null){

				if(commonService instanceof CouponDeduction && deduction instanceof CouponDeduction ){
					deduction = (Deduction)commonService;
				}
				else if(commonService instanceof PostbillDeduction && deduction instanceof PostbillDeduction) {
					deduction = (Deduction)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=deduction;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Deduction)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (deduction == null) return -1;
		return deduction.startBilling(userKey, tranKey, userCouponKey, serviceType, reqCount, updateUser);
	}

	/**
	 * Commits the deduction recorded under tranKey. userKey only selects the deduction type and
	 * takes part in the transaction check.
	 */
	public boolean commitBilling(String userKey, String tranKey, String updateUser) throws BillingServiceException{
		Deduction deduction = getDeductionObject(userKey);
		if(!isAutoCommit){
			Deduction svc=null;
			if(commonService!=null && deduction!=null){

				if(commonService instanceof CouponDeduction && deduction instanceof CouponDeduction ){
					deduction = (Deduction)commonService;
				}
				else if(commonService instanceof PostbillDeduction && deduction instanceof PostbillDeduction) {
					deduction = (Deduction)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=deduction;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Deduction)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		// Returns false when no deduction object applies, the same value as an unsuccessful
		// commit.
		if (deduction == null) return false;

		return deduction.commitBilling(tranKey, updateUser);
	}

	/**
	 * Cancels the deduction recorded under tranKey. userKey only selects the deduction type and
	 * takes part in the transaction check.
	 */
	public boolean cancelBilling(String userKey, String tranKey, String updateUser) throws BillingServiceException{
		Deduction deduction = getDeductionObject(userKey);

		if(!isAutoCommit){
			Deduction svc=null;
			if(commonService!=null && deduction!=null){

				if(commonService instanceof CouponDeduction && deduction instanceof CouponDeduction ){
					deduction = (Deduction)commonService;
				}
				else if(commonService instanceof PostbillDeduction && deduction instanceof PostbillDeduction) {
					deduction = (Deduction)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=deduction;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Deduction)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		// Returns false when no deduction object applies, the same value as an unsuccessful
		// cancel.
		if (deduction == null) return false;
		return deduction.cancelBilling(tranKey, updateUser);
	}

	/**
	 * @deprecated {@link #startBilling }으로 통합.
	 * @param userKey
	 * @param tranKey
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long reservMsg(String userKey, String tranKey, ServiceType serviceType, int reqCount, String updateUser)
			throws BillingServiceException {

		// Deprecated twin of startBilling with the same routing. Only the final call differs.
		Deduction deduction = getDeductionObject(userKey);

		if(!isAutoCommit){
			Deduction svc=null;
			if(commonService!=null && deduction!=null){

				if(commonService instanceof CouponDeduction && deduction instanceof CouponDeduction ){
					deduction = (Deduction)commonService;
				}
				else if(commonService instanceof PostbillDeduction && deduction instanceof PostbillDeduction) {
					deduction = (Deduction)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=deduction;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Deduction)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (deduction == null) return -1;
		return deduction.reservMsg(userKey, tranKey, serviceType, reqCount, updateUser);
	}

	/**
	 * @deprecated {@link #startBilling }으로 통합.
	 * @param userKey
	 * @param tranKey
	 * @param priceType
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long reservMsg(String userKey, String tranKey, List<String> priceType, ServiceType serviceType, int reqCount, String updateUser)
			throws BillingServiceException {
		// Deprecated twin of the List<String> startBilling overload, with the same routing.
		Deduction deduction = getDeductionObject(userKey);

		if(!isAutoCommit){
			Deduction svc=null;
			if(commonService!=null && deduction!=null){

				if(commonService instanceof CouponDeduction && deduction instanceof CouponDeduction ){
					deduction = (Deduction)commonService;
				}
				else if(commonService instanceof PostbillDeduction && deduction instanceof PostbillDeduction) {
					deduction = (Deduction)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=deduction;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Deduction)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (deduction == null) return -1;
		return deduction.reservMsg(userKey, tranKey, priceType, serviceType, reqCount, updateUser);
	}

	/**
	 * @deprecated {@link #startBilling }으로 통합.
	 * @param userKey
	 * @param tranKey
	 * @param priceType
	 * @param couponType
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long reservMsg(String userKey, String tranKey, List<String> priceType, CouponType couponType,  ServiceType serviceType, int reqCount, String updateUser)
			throws BillingServiceException {
		// Deprecated twin of the single couponType startBilling overload, with the same routing.
		Deduction deduction = getDeductionObject(userKey);

		if(!isAutoCommit){
			Deduction svc=null;
			if(commonService!=null && deduction!=null){

				if(commonService instanceof CouponDeduction && deduction instanceof CouponDeduction ){
					deduction = (Deduction)commonService;
				}
				else if(commonService instanceof PostbillDeduction && deduction instanceof PostbillDeduction) {
					deduction = (Deduction)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=deduction;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Deduction)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (deduction == null) return -1;
		return deduction.reservMsg(userKey, tranKey, priceType, couponType, serviceType, reqCount, updateUser);
	}

	/**
	 * @deprecated {@link #startBilling }으로 통합.
	 * @param userKey
	 * @param tranKey
	 * @param priceType
	 * @param couponTypeList
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long reservMsg(String userKey, String tranKey, List<String> priceType, List<CouponType> couponTypeList,  ServiceType serviceType, int reqCount, String updateUser)
			throws BillingServiceException {
		// Deprecated twin of the couponTypeList startBilling overload, with the same routing. Here
		// priceType is List<String>, not List<PriceType>.
		Deduction deduction = getDeductionObject(userKey);

		if(!isAutoCommit){
			Deduction svc=null;
			if(commonService!=null && deduction!=null){

				if(commonService instanceof CouponDeduction && deduction instanceof CouponDeduction ){
					deduction = (Deduction)commonService;
				}
				else if(commonService instanceof PostbillDeduction && deduction instanceof PostbillDeduction) {
					deduction = (Deduction)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=deduction;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Deduction)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (deduction == null) return -1;
		return deduction.reservMsg(userKey, tranKey, priceType, couponTypeList, serviceType, reqCount, updateUser);
	}

	/**
	 * 메시지 전송 취소(전송 ready 상태 일경우).<br/>
	 * 현재는 후불에에만 코드가 반영됨.<br/>
	 * 예약잔액 우선순위는 First In Last out순위로 정렬되어 복구된다. 한번에 복구되며 이부분 롤백이 필요할 경우 refund 확장 클래스에 규칙기반 구현을 해야함.<br/>
	 * 하나의 서비스당 하나의 허용 특징을 가지므로, 각 서비스 우선수위의 예약서비스로 간주되어 복구되게 된다<br/>
	 * 각 예약서비스도 transKey가 동일한경우 예약이 됬던 하나의 서비스 정책에서 취소되었던 모든 건수를 리턴받으므로 이것으로 인식가능하다.
	 *
	 * @return 취소된 내역의 전송건수
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long cancelReservMsg(String userKey, String tranKey, String updateUser) throws BillingServiceException{
		// Refund version of the deduction routing. The first refund call in a transaction fixes
		// the refund class, and a later call for a user of the other payment type throws "997".
		Refund refund = getRefundObject(userKey);

		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				// Only reachable with a null refund. A non-null refund of another class would
				// already have thrown "997" above.
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		// -1 when the user has no payment type but passes the status checks.
		if (refund == null) return -1;
		return refund.cancelReservMsg(tranKey, updateUser);

	}

	/**
	 * 메시지 전송 취소(전송 ready 상태 일경우).<br/>
	 * 현재는 후불에에만 코드가 반영됨..<br/>
	 * 예약잔액 우선순위는 First In Last out순위로 정렬되어 복구된다. 한번에 복구되며 이부분 롤백이 필요할 경우 refund 확장 클래스에 규칙기반 구현을 해야함.<br/>
	 * 하나의 서비스당 하나의 허용 특징을 가지므로, 각 서비스 우선수위의 예약서비스로 간주되어 복구되게 되고 건수가 리턴된다<br/>
	 * 각 예약서비스도 transkey가 동일한 경우, 예약금이 됬던 하나의 결제에서 취소되었던 모든 메시지 건수를 보내기때문에 이 리턴값으로 인식가능하다.
	 *
	 * Billing Table에 정상승인된 건이 존재할 경우에만 해당 메소드가 유효하다.
	 * @param userKey
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long cancelReservMsg(String userKey, ServiceType serviceType, Long reqCount, String updateUser) throws BillingServiceException{
		// Same as the full overload with isOverFlow false.
		return cancelReservMsg(userKey, serviceType, reqCount, updateUser, false);//과금 오버플로우를 처리하지 않음.
	}

	/**
	 * 메시지 전송 취소(전송 ready 상태 일경우).<br/>
	 * @param isOverFlow 선불 전용 사용 : 모두 maxAmount 초과에 의해 은행 커미션이 지불된경우 해당 메소드를 사용해야한다. 유효한 해당 환불금은 baseRefund로 처리된다.
	 * @see #cancelReservMsg(String, ServiceType, Long, String)
	 */
	@Deprecated
	public long cancelReservMsg(String userKey, ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow) throws BillingServiceException{
		// Same refund routing as cancelReservMsg by tranKey. It passes isOverFlow through to the
		// refund object.
		Refund refund = getRefundObject(userKey);
		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (refund == null) return -1;
		return refund.cancelReservMsg(userKey, serviceType, reqCount, updateUser, isOverFlow);
	}

	/**
	 * 메시지 전송 취소(전송 ready 상태 일경우).<br/>
	 * 현재는 후불에에만 코드가 반영됨.<br/>
	 * 예약잔액 우선순위는 First In Last out순위로 정렬되어 복구된다. 한번에 복구되며 이부분 롤백이 필요할 경우 refund 확장 클래스에 규칙기반 구현을 해야함.<br/>
	 * 하나의 서비스당 하나의 허용 특징을 가지므로, 각 서비스 우선수위의 예약서비스로 간주되어 복구되게 되고 건수가 리턴된다<br/>
	 * 각 예약서비스도 transkey가 동일한 경우, 예약금이 됬던 하나의 결제에서 취소되었던 모든 메시지 건수를 보내기때문에 이 리턴값으로 인식가능하다.<br/>
	 * <br/>Billing Table에 정상승인된 건이 존재할 경우에만 해당 메소드가 유효하다.
	 * <br/>isOverFlow가 true일 경우(선불 전용) 최대 금액을 초과한 결제(bankCommission)의 환불로 간주되어 baseRefund 처리가 되도록 함.
	 * 후불예약차감인의 경우 couponType처리가 불가능하므로 제외.
	 * @param userKey
	 * @param couponType
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long cancelReservMsg(String userKey, CouponType couponType, ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow) throws BillingServiceException{
		// Same refund routing. couponType narrows which coupon is restored.
		Refund refund = getRefundObject(userKey);

		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (refund == null) return -1;
		return refund.cancelReservMsg(userKey, couponType, serviceType, reqCount, updateUser, isOverFlow);
	}

	/**
	 * 메시지 전송 취소(전송 ready 상태 일경우).<br/>
	 * 현재는 후불에에만 코드가 반영됨.<br/>
	 * 예약잔액 우선순위는 First In Last out순위로 정렬되어 복구된다. 한번에 복구되며 이부분 롤백이 필요할 경우 refund 확장 클래스에 규칙기반 구현을 해야함.<br/>
	 * 하나의 서비스당 하나의 허용 특징을 가지므로, 각 서비스 우선수위의 예약서비스로 간주되어 복구되게 된다<br/>
	 * 각 예약서비스도 transkey가 동일한 경우, 예약금이 됬던 하나의 결제에서 취소되었던 모든 메시지 건수를 보내기때문에 이 리턴값으로 인식가능하다<br/>
	 * <br/>Billing Table에 정상승인된 건이 존재할 경우에만 해당 메소드가 유효하다.
	 * <br/>isOverFlow가 true일 경우(선불 전용) 최대 금액을 초과한 결제(bankCommission)의 환불로 간주되어 baseRefund 처리가 되도록 함.
	 * 후불예약차감인의 경우 couponType처리가 불가능하므로 제외.
	 * @param userKey
	 * @param couponTypeList
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long cancelReservMsg(String userKey, List<CouponType> couponTypeList, ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow)
			throws BillingServiceException {
		// Same refund routing. couponTypeList narrows which coupons are restored.
		Refund refund = getRefundObject(userKey);

		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (refund == null) return -1;
		return refund.cancelReservMsg(userKey, couponTypeList, serviceType, reqCount, updateUser, isOverFlow);
	}

	/**
	 * 메시지 전송 취소(전송 ready 상태 일경우).<br/>
	 * 현재는 후불에에만 코드가 반영됨.<br/>
	 * 예약잔액 우선순위는 First In Last out순위로 정렬되어 복구된다. 한번에 복구되며 이부분 롤백이 필요할 경우 refund 확장 클래스에 규칙기반 구현을 해야함.<br/>
	 * 하나의 서비스당 하나의 허용 특징을 가지므로, 각 서비스 우선수위의 예약서비스로 간주되어 복구되게 된다<br/>
	 * 각 예약서비스도 transkey가 동일한 경우, 예약금이 됬던 하나의 결제에서 취소되었던 모든 메시지 건수를 보내기때문에 이 리턴값으로 인식가능하다<br/>
	 * <br/>Billing Table에 정상승인된 건이 존재할 경우에만 해당 메소드가 유효하다.
	 * <br/>isOverFlow가 true일 경우(선불 전용) 최대 금액을 초과한 결제(bankCommission)의 환불로 간주되어 baseRefund 처리가 되도록 함.
	 * 후불예약차감인의 경우 userCouponKey처리가 불가능하므로 제외.
	 * @param userKey
	 * @param userCouponKey
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long cancelReservMsg(String userKey, Long userCouponKey, ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow) throws BillingServiceException{
		// Same refund routing. It targets one coupon by userCouponKey.
		Refund refund = getRefundObject(userKey);

		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (refund == null) return -1;
		return refund.cancelReservMsg(userKey, userCouponKey, serviceType, reqCount, updateUser, isOverFlow);
	}

	/**
	 * 메시지 전송 취소(전송 ready 상태 일경우).<br/>
	 * 사용된 예약잔액을 복구함.<br/>
	 * 예약잔액 우선순위는 First In Last out순위로 정렬되어 복구된다. 한번에 복구되며 이부분 롤백이 필요할 경우 refund 확장 클래스에 규칙기반 구현을 해야함.<br/>
	 * 후불만 구현이 되어있다. 선불의 경우 해당 메소드를 사용하지 않는게 바람직하다. 선불에서 예약추가 금액은 온전히 결제로 진행된 부분이므로..<br/>
	 * 하나의 서비스당 하나의 허용 특징을 가지므로, 각 서비스 우선수위의 예약서비스로 간주되어 복구되게 된다<br/>
	 * 각 예약서비스도 transkey가 동일한 경우, 예약금이 됬던 하나의 결제에서 취소되었던 모든 메시지 건수를 보내기때문에 이 리턴값으로 인식가능하다<br/>
	 * <br/>Billing Table에 정상승인된 건이 존재할 경우에만 해당 메소드가 유효하다.
	 * @param userKey
	 * @param tranKey
	 * @param serviceType
	 * @param reqCount
	 * @return
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long cancelReservMsgUsedCoupon(String userKey, String tranKey, Long userCouponKey, ServiceType serviceType, Long reqCount, String updateUser, boolean isOverFlow) throws BillingServiceException{
		// Same refund routing. The refund is located by tranKey.
		Refund refund = getRefundObject(userKey);

		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (refund == null) return -1;
		return refund.cancelReservMsgUsedCoupon(userKey, tranKey, serviceType, reqCount, updateUser);
	}


	/**
	 * 실패금액을 보상한다 <Br/>
	 * @param userKey
	 * @param tranKey
	 * @param serviceType
	 * @param reqAmount
	 * @return
	 * @throws BillingServiceException
	 */
	public long refundFailMsg(String userKey, String tranKey, ServiceType serviceType, int reqAmount, String updateUser) throws BillingServiceException{
		// Same refund routing as the other refund calls.
		Refund refund = getRefundObject(userKey);

		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (refund == null) return -1;
		// Passes isOverFlow false, so the amount is not treated as an overflow refund.
		return refund.refundFailMsg(userKey, tranKey, serviceType, reqAmount, updateUser, false);
	}

	/**
	 * 실패금액을 보상한다 <Br/>
	 * @param userKey
	 * @param tranKey
	 * @param serviceType
	 * @param reqAmount
	 * @param isOverFlow : 선불에서 max금액초과로 발생한 BankCommission의환불여부. 
	 * @return
	 * @throws BillingServiceException
	 */
	public long refundFailMsg(String userKey, String tranKey, ServiceType serviceType, int reqAmount, String updateUser, boolean isOverFlow) throws BillingServiceException{
		// Same as the overload above, with isOverFlow chosen by the caller.
		Refund refund = getRefundObject(userKey);

		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (refund == null) return -1;
		return refund.refundFailMsg(userKey, tranKey, serviceType, reqAmount, updateUser, isOverFlow);
	}

	/**
	 * metric 차감내역에 대해 해당 customType 의 사용단가로 비용을 보상한다.<br/>
	 * 현재 couponType은 무시되는 상태.<br/>
	 * 각각의 내역들의 priceType의 금액만큼 보상처리된다.<br/>
	 * baseUsingCost : 메시지 차감시 기본적으로 입력된 차감금액
	 * realDeductionCost : metric에서 실제 차감된 금액 ()
	 * @see {@link #refundFailMsg(String, String, ServiceType, int, String)} 기존 실패 보상 메소드 참조.
	 * @param userKey
	 * @param tranKey
	 * @param couponType
	 * @param serviceType
	 * @param reqAmount
	 * @param updateUser
	 * @param isOverFlow
	 * @return
	 * @throws BillingServiceException
	 */
	public long refundFailMsg(String userKey, String tranKey, CouponType couponType, ServiceType serviceType, int reqAmount, String updateUser, boolean isOverFlow) throws BillingServiceException{
		// Same refund routing. couponType is passed on to the refund object.
		Refund refund = getRefundObject(userKey);

		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (refund == null) return -1;
		return refund.refundFailMsg(userKey, tranKey, couponType, serviceType, reqAmount, updateUser, isOverFlow);
	}


	/**
	 * metric 차감내역에 대해 지정된 customType의 사용단가로 비용을 보상한다.<br/>
	 * baseUsingCost : 메시지 차감시 기본적으로 입력된 차감금액
	 * realDeductionCost : metric에서 실제 차감된 금액 ()
	 * @see {@link #refundFailMsg(String, String, ServiceType, int, String)} 기존 실패 보상 메소드 참조.
	 * @param userKey
	 * @param tranKey
	 * @param couponTypeList
	 * @param serviceType
	 * @param reqAmount
	 * @param updateUser
	 * @param isOverFlow
	 * @return
	 * @throws BillingServiceException
	 */
	public long refundFailMsg(String userKey, String tranKey, List<CouponType> couponTypeList, ServiceType serviceType, int reqAmount, String updateUser, boolean isOverFlow) throws BillingServiceException{
		// Same refund routing. couponTypeList is passed on to the refund object.
		Refund refund = getRefundObject(userKey);

		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			System.out.println(isExecuteCommit);
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (refund == null) return -1;
		return refund.refundFailMsg(userKey, tranKey, couponTypeList, serviceType, reqAmount, updateUser, isOverFlow);
	}


	/**
	 * 실패금액을 보상한다 <Br/>
	 * @param userKey
	 * @param tranKey
	 * @param userCouponKey
	 * @param serviceType
	 * @param reqAmount
	 * @return
	 * @throws BillingServiceException
	 */
	public long refundFailMsg(String userKey, String tranKey, Long userCouponKey, ServiceType serviceType, int reqAmount, String updateUser) throws BillingServiceException{
		// Same refund routing. The compensation is tied to one coupon by userCouponKey.
		Refund refund = getRefundObject(userKey);

		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (refund == null) return -1;
		return refund.refundFailMsg(userKey, tranKey, userCouponKey, serviceType, reqAmount, updateUser);
	}

	/**
	 * 차감 이력에 사용하였던 예약금액을 복구한다.(예약금 원래대로 되돌림)<Br/>
	 * couponType 값은 처리되지 않는다 <Br/>
	 * BILLING 테이블의 succYn은 인식하지 않는다. 즉, 예약금 취소거래와 환불거래 모두 보상시킬 수 있도록 만듬. <Br/>
	 * 후불 전용 메소드: 선불의 경우 예약금으로 실제 결제 진행됨.<Br/>
	 * refundFailMsg 메소드 호출시 예약된 금액내역은 같이 취소된다.
	 * 실패금액을 보상한다 <Br/>
	 * @param userKey
	 * @param tranKey
	 * @param serviceType
	 * @param reqAmount
	 * @return
	 * @throws BillingServiceException
	 */
	public long refundFailMsgUsedCoupon(String userKey, String tranKey, ServiceType serviceType, int reqAmount, String updateUser) throws BillingServiceException{
		// Same refund routing. It restores the reserved amount recorded under tranKey.
		Refund refund = getRefundObject(userKey);

		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		if (refund == null) return -1;
		return refund.refundFailMsgUsedCoupon(userKey, tranKey, serviceType, reqAmount, updateUser);
	}

	/**
	 * 과금을 하기위해 사용
	 * @param userKey
	 * @param userCouponKey
	 * @param contentCode
	 * @param reqAmount
	 * @param updateUser
	 * @return
	 * @throws BillingServiceException
	 */
	public long billContents(String userKey, long userCouponKey, String contentCode, long reqAmount, String updateUser) throws BillingServiceException {

		// Same deduction routing as startBilling. Content billing joins the deduction object that
		// owns the transaction.
		Deduction deduction = getDeductionObject(userKey);

		if(!isAutoCommit){
			Deduction svc=null;
			if(commonService!=null && deduction!=null){

				if(commonService instanceof CouponDeduction && deduction instanceof CouponDeduction ){
					deduction = (Deduction)commonService;
				}
				else if(commonService instanceof PostbillDeduction && deduction instanceof PostbillDeduction) {
					deduction = (Deduction)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=deduction;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Deduction)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		// -1 when no deduction object applies to the user.
		if (deduction == null) return -1;

		return deduction.billContents(userKey, userCouponKey, contentCode, reqAmount, updateUser);
	}

	/**
	 * 후불만 구현이 되어있음.<Br/>
	 * 서비스 분류기준은 후불의경우는 daily, monthly 별로 집계되게 되므로..<br/>
	 * 후불 메시지 전송 메소드에서 적용된 정보를 리턴하였을 경우, 환불처리는 해당정보로만 환불 가능합니다.
	 * @param userKey
	 * @param billingKey
	 * @param updateUser
	 */
	public long refundBillContents(String userKey, long billingKey, String updateUser) throws BillingServiceException {

		// Same refund routing. The refund is located by billingKey.
		Refund refund = getRefundObject(userKey);

		if(!isAutoCommit){
			Refund svc=null;
			if(commonService!=null && refund!=null){

				if(commonService instanceof CouponRefund && refund instanceof CouponRefund ){
					refund = (Refund)commonService;
				}
				else if(commonService instanceof PostbillRefund && refund instanceof PostbillRefund) {
					refund = (Refund)commonService;
				}
				else{
					throw new BillingServiceException("997");//common 처리객체와 사용자에 설정된 과금타입이 일치되지 않는경우..
				}
			}
			svc=refund;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof Refund)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true && commonService!=null){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		// -1 when no refund object applies to the user.
		if (refund == null) return -1;
		return refund.refundBillContents(userKey, billingKey, updateUser);
	}

	/**
	 * 포스트빌 그룹을 생성한다.
	 * @param groupInfoList 그룹의 사용 플랜정보 리스트
	 * @param groupPriceList 각 플랜의 과 정책리스트. 그룹내의 플랜마다 고유의 과금정책을 설정가능하다.
	 * @return
	 */
	public boolean insertPostbillGroupInfoList(List<PostbillGroupInfo> groupInfoList, List<PostbillGroupPrice> groupPriceList) throws BillingServiceException{
		boolean flag = false;

		if(!isAutoCommit){
			// Administration calls accept only a PostbillCharge as the transaction owner. Any
			// other owner throws "106". When nothing owns the transaction yet, post becomes the
			// owner.
			CommonService svc = post;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof PostbillCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		// Runs on post rather than commonService. The two are the same object when a post call set
		// commonService, and only then does the work join that transaction.
		flag = post.insertPostbillGroupInfoList(groupInfoList, groupPriceList);
		return flag;
	}

	/**
	 * 포스트빌 그룹의 사용량, 사용율에 대한 정보와 그룹의 사용플랜정보와 각 플랜의 세부정책(단가)를 조회한다. 
	 * @param groupId
	 * @return key-groupId(해당 포스트빌그룹번호), key-totalUsingAmount(사용요금 총합), key-sumUsingRatio(사용율 총합), list-groupInfoList(이 그룹의 사용 플랜정보 리스트), list-groupPriceList(각 플랜의 과 정책리스트. 그룹내의 플랜마다 고유의 과금정책을 설정가능하다.)
	 * @throws BillingServiceException
	 */
	public Map<String, Object> getPostbillGroupInfoList(String groupId) throws BillingServiceException {
		// Null only if the postbill service itself returns null. The routing above never replaces
		// the result.
		Map<String, Object> postbillGroupInfoList = null;
		if(!isAutoCommit){
			CommonService svc = post;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof PostbillCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		postbillGroupInfoList = post.getPostbillGroupInfoList(groupId);
		return postbillGroupInfoList;
	}

	/**
	 * 포스트빌 그룹의 사용량, 사용율에 대한 정보와 그룹의 사용플랜정보와 각 플랜의 세부정책(단가)를 수정한다. 
	 * @param groupId
	 * @param groupInfoList 변경된 그룹의 정보목록
	 * @param groupPriceList 변경된 그룹의 정책목록
	 * @return
	 * @throws BillingServiceException
	 */
	public boolean updatePostbillGroupInfo(String groupId, List<PostbillGroupInfo> groupInfoList, List<PostbillGroupPrice> groupPriceList) throws BillingServiceException {
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = post;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof PostbillCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = post.updatePostbillGroupInfo(groupId, groupInfoList, groupPriceList);
		return flag;
	}

	/**
	 * 포스트빌 그룹에 사용자를 추가한다.
	 * @param postbillClientInfo 포스트빌 그룹에 추가할 사용자 정보(기본정책, 기본사용플랜, 사용량초기화 등의 설정을 가지고 있다.) 정책 생성하기.
	 * @return
	 */
	public boolean joinPostbillClient(PostbillClientInfo postbillClientInfo) throws BillingServiceException{
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = post;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof PostbillCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = post.joinPostbillClient(postbillClientInfo);
		return flag;
	}

	/**
	 * 신규 사용자를 포스트빌 그룹에 추가할 때 해당 유저에 대한 각 사용플랜과 특정 플랜에 대한 기본정책을 설정한다.
	 * @param clientInfoList 그룹의 사용 최대 요금, 각 플랜의 최대 사용요금, 최대 사용 메시지건수 등의 설정을 가지고 있음.
	 * @param clientPriceList 각 플랜에 대한 세부 단가 정책리스트. 사용자마다 설정한 플랜에 대한 고유의 과금정책을 설정가능하다.
	 * @return
	 */
	public boolean joinPostbillClient(List<PostbillClientInfo> clientInfoList, List<PostbillClientPrice> clientPriceList) throws BillingServiceException{
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = post;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof PostbillCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = post.joinPostbillClient(clientInfoList, clientPriceList);
		return flag;
	}

	/**
	 * 포스트빌 그룹의 사용자를 수정한다.
	 * @param userKey 대상 유저의 UserKey
	 * @param newClientInfoList 변경된 유저의 기본적인 정보 리스트(기본정책, 기본사용플랜, 사용량초기화 등의 설정을 가지고 있다.)
	 * @param newClientPriceList 변경된 유저의 기본정책 리스트
	 * @return
	 */
	public boolean updatePostbillClient(String userKey, List<PostbillClientInfo> newClientInfoList, List<PostbillClientPrice> newClientPriceList) throws BillingServiceException{
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = post;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof PostbillCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = post.updatePostbillClient(userKey, newClientInfoList, newClientPriceList);
		return flag;
	}

	/**
	 * 사용자 UserKey 혹은 GroupId로 특정 사용자 또는 포스트빌 그룹 내의 모든 사용자 정보를 조회한다.
	 * @param clientInfo 조회 대상 유저의 UserKey 또는 그룹명을 담은 정보
	 * @return Map<String,Object> clientInfoMap (key-userKey(해당 그룹사용자 번호), key-totalUsingAmount(사용요금 총합), key-sumUsingRatio(사용율 총합), list-userInfoList(해당 유저의 기본설정), list-userPriceList(해당 사용자의 플랜별 기본정책 설정))
	 */ 
	public Map<String, Object> getPostbillClientInfoList(PostbillClientInfo clientInfo) throws BillingServiceException {
		Map<String, Object> clientInfoMap = null;
		if(!isAutoCommit){
			CommonService svc = post;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof PostbillCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		clientInfoMap = post.getPostbillClientInfoList(clientInfo);
		return clientInfoMap;
	}

	/**
	 * 포스트빌 그룹의 특정 사용자를 만기 설정한다.
	 * @param userKey 그룹에서 만기할 유저의 userKey
	 * @param updateUser 해당 action 수행자
	 * @return UserKey 값을 사용하므로 groupId값은 같다.
	 */
	public boolean expirePostbillClientInfoUser(String userKey, String updateUser) throws BillingServiceException {
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = post;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof PostbillCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = post.expirePostbillClientInfoUser(userKey, updateUser);
		return flag;
	}

	/**
	 * 포스트빌 그룹 자체를 만기 설정한다. 만기설정된 그룹의 사용자 정보들 모두 만기설정한다.
	 * @param groupId 그룹만기할 그룹 대상그룹의 ID
	 * @param updateUser 해당 action 수행자
	 * @return
	 */
	public boolean expirePostbillClientInfoGroup(String groupId, String updateUser) throws BillingServiceException {
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = post;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof PostbillCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = post.expirePostbillClientInfoGroup(groupId, updateUser);
		return flag;
	}

	/**
	 * 포스트빌 그룹에 매달 갱신일자에 각 사용자의 사용금액/사용건수를 초기화한다. 적합한 잔액조절이 필요할 경우 개별적으로 조정한다.<Br/>
	 * (매달 초기화 금액이 있는 사용자를 대상으로 WHERE 절 지정이 필요하다.) <Br/>
	 * 초기화가 필요한 사용자만 업데이트한다.
	 * @param resetDate 월초기화일자
	 * @param updateUser 해당 action 수행자(주로 매크로에 의해 해당 function을 실행시킬 경우 SYSTEM으로 자동등록된다. -> 후불 정책 설정 중 enum쪽에 반영됨.)
	 * @return
	 */
	public int resetAllPostbillClientInfoMonth(int resetDate, String updateUser) throws BillingServiceException {
		// Count of users that were reset, as reported by the postbill service.
		int resetPostbillSize = 0;
		if(!isAutoCommit){
			CommonService svc = post;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof PostbillCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		resetPostbillSize = post.resetAllPostbillClientInfoMonth(resetDate, updateUser);
		return resetPostbillSize;
	}


	/**
	 * 포스트빌 그룹에 갱신일자에 각 사용자의 사용금액/사용건수를 초기화한다. 적합한 잔액조절이 필요할 경우 개별적으로 조정한다.<Br/>
	 * 초기화가 필요한 사용자만 업데이트한다.
	 * @param resetDate 초기화일자
	 * @param updateUser 해당 action 수행자(주로 매크로에 의해 해당 function을 실행시킬 경우 SYSTEM으로 자동등록된다. -> 후불 정책 설정 중 enum쪽에 반영됨.)
	 * @return
	 */
	public int resetAllPostbillClientInfoDay(int resetDate, String updateUser) throws BillingServiceException {
		// Daily counterpart of the monthly reset, with the same routing and the same count result.
		int resetPostbillSize = 0;
		if(!isAutoCommit){
			CommonService svc = post;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof PostbillCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		resetPostbillSize = post.resetAllPostbillClientInfoDay(resetDate, updateUser);
		return resetPostbillSize;
	}

	/**
	 * 특정 사용자의 사용금액/사용건수를 재설정한다. <Br/>
	 * @param userKey
	 * @param serviceType
	 * @param resetAmount
	 * @param updateUser
	 * @return
	 */
	public boolean updatePostbillClientResetAmount(String userKey, ServiceType serviceType, long resetAmount, String updateUser) throws BillingServiceException {
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = post;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof PostbillCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = post.updatePostbillClientResetAmount(userKey, serviceType, resetAmount, updateUser);
		return flag;
	}


	/**
	 * =======================================================<br/>
	 *   
	 *                        선불 API부분
	 *  
	 * =======================================================<br/>
	 */

	/**
	 * 서비스 마다 이용하는 플랜 및 플랜별로 속한 쿠폰템플릿을 생성한다.<br/>
	 * 템플릿도 함께 입력해야한다. insert쿼리시 쿠폰템플릿 정보를 이용하여 수행되므로.<br/>
	 * 수정가능한 항목은 name/nameIntl/viewYn이다. <br/>
	 * 사용자UI로 보여줄지에 대한 필드는 실제사용하는 administrator에서 제어한다. <br/>
	 * 서비스 리스트 등록에 필요한 api이다.
	 * serviceType: SMS/LMS/MMS/FRIENDTALK 구분을 뜻한다.<br/>
	 * serviceGroup: 이용서비스 그룹..
	 * serviceClass:특정 메시지가 다르게 과금설정 될 경우가 있는 부분을 세분화해서 다른 단가를 쿠폰을 설정 가능할 수 있도록 만듬.(없으면 '0') <br/>
	 * NumberType: 할당비가 부과되는 번호의 부여타입이 성격이 달라 다른 단가를 설정해야할 경우할 경우 사용된다. (없으면 '0') <br/>
	 * 삭제는 불가능하다(미사용처리).<br/>
	 * @param ps
	 * @return
	 */
	public boolean insertPaymentSystem(PaymentSystem ps) throws BillingServiceException {

		boolean flag = false;
		if(!isAutoCommit){
			// Coupon plan calls accept only a CouponCharge as the transaction owner. Any other
			// owner throws "106". When nothing owns the transaction yet, cc becomes the owner.
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		// Runs on cc rather than commonService. It joins the transaction only when cc is the
		// object stored as owner.
		flag = cc.insertPaymentSystem(ps);
		return flag;
	}

	/**
	 * 쿠폰 플랜을 수정한다. <br/>
	 * 쿠폰시스템의 주기적인 초기화를 위해 needInit를 Y로 설정할 수 있다. 해당 기능 이용이 불필요할 경우 'N'<br/>
	 * @param ps
	 * @return
	 */
	public boolean updatePaymentSystem(PaymentSystem ps) throws BillingServiceException {

		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = cc.updatePaymentSystem(ps);
		return flag;
	}

	/**
	 * 쿠폰 플랜에 속한 쿠폰 템플릿 사용정보를 수정한다. <br/>
	 * 쿠폰템플릿의 주기적인 초기화를 위해 needInit를 Y로 설정할 수 있다. 해당 기능 이용이 불필요할 경우 'N'<br/>
	 * @param couponTemplate
	 * @return
	 */
	public boolean updateCouponTemplate(CouponTemplate couponTemplate) throws BillingServiceException {

		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = cc.updateCouponTemplate(couponTemplate);
		return flag;
	}

	/**
	 * 쿠폰 플랜에 쿠폰 템플릿을 추가한다.
	 * 단 couponType-couponsystem간 관계가 있어야 한다.  <br/>
	 * 해당 정보가 입력되었을 경우 relation table에 자동입력된다.
	 * @param couponTemplateList
	 * @return
	 */
	public boolean addCouponTemplate(List<CouponTemplate> couponTemplateList) throws BillingServiceException {

		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = cc.addCouponTemplate(couponTemplateList);
		return flag;
	}

	/**
	 * 쿠폰 플랜 리스트를 조회한다.<br/>
	 * 사용자 view용과 admin view용 구분을 설정 한다.<br/>
	 * 사용중 쿠폰 판매중인경우 사용자뷰용으로 노출한다.<br/>
	 * couponTemplateCount는 삭제된 플랜의 경우 0으로 표시되니 확인한다.
	 * @param groupId
	 * @param userViewYn
	 * @return
	 */
	public List<PaymentSystem> getPaymentSystem(String groupId, String userViewYn) throws BillingServiceException {
		// Defaults psUseYn to "Y".
		return getPaymentSystem(groupId, userViewYn, "Y");
	}

	/**
	 * 쿠폰 플랜 리스트를 조회한다.<br/>
	 * 사용자 view용과 admin view용 구분을 설정 한다.<br/>
	 * psUseYn이 표시용 플랜만 보여줌.
	 * psUseYn을 설정에 따라 미표시용 플랜을 확인 가능
	 * 사용중 쿠폰 판매중인경우 사용자뷰용으로 노출한다.<br/>
	 * @param groupId
	 * @param userViewYn
	 * @param psUseYn
	 * @return
	 */
	public List<PaymentSystem> getPaymentSystem(String groupId, String userViewYn, String psUseYn) throws BillingServiceException {

		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		// A null or empty groupId lists plans across all groups. Any other value filters by that
		// group.
		if(groupId!=null && !groupId.equals("")){
			return cc.getPaymentSystemByGroup(groupId, userViewYn, psUseYn);
		}
		else{
			return cc.getPaymentSystem(userViewYn, psUseYn);
		}
	}

	/**
	 * 쿠폰 플랜 리스트를 조회한다.<br/>
	 * 사용자 view용과 admin view용 구분을 설정 한다.<br/>
	 * psUseYn이 표시용 플랜만 보여줌.
	 * psUseYn을 설정에 따라 미표시용 플랜을 확인 가능<br/>
	 * 사용중 쿠폰 판매중인경우 사용자뷰용으로 노출한다.<br/>
	 * 특정테이블 간 join과 페이징을 지원한다.
	 * @param dto
	 * @return
	 */
	public BoardDTO getPaymentSystemList(BoardDTO dto) throws BillingServiceException {
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		return cc.getPaymentSystemList(dto);
	}


	/**
	 * Manual check. It fetches page 1 with 10 rows for one group, without a transaction.
	 */
	public static void main(String[] args){
		BillingManager mgr = new BillingManager();

		BoardDTO dto = new BoardDTO();
		dto.setPageViewNo(1L);
		dto.setRowPerPage(10L);
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("groupId", "00000001");
		dto.setParamMap(paramMap);
		try {
			// If this throws, dto still holds the request object, and the totals printed below are
			// whatever it held.
			dto = mgr.getPaymentSystemList(dto);
		} catch (BillingServiceException e) {
			e.printStackTrace();
		}
		System.out.println(dto.getTotalRowCnt());
		System.out.println(dto.getTotalPageCnt());
		System.out.println(dto.getReturnList());
	}

	/**
	 * 해당 쿠폰 플랜을 상세 조회한다.<br/>
	 * @param psKey
	 * @return
	 * @throws BillingServiceException
	 */
	public PaymentSystem getPaymentSystem(Integer psKey) throws BillingServiceException {

		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		return cc.getPaymentSystem(psKey);
	}


	/**
	 * 선불유저의 결제 요청시 요청해주는 api<br/>
	 * flag를 리턴하는데, 내부설정에 따라 false가 리턴될 수 있으므로 flag값은 체크해서 수행 성공여부를 판단하자. <br/>
	 * @param userKey
	 * @param psKey
	 * @param dateType
	 * @param issueDate
	 * @return
	 */
	public boolean purchasePaymentSystem(String userKey, Integer psKey, DateType dateType, Integer issueDate, String regUser, PgPaymentLog pgLog) throws BillingServiceException {
		// Boxed arguments with olderCouponExpired false match the Integer overload directly.
		return purchasePaymentSystem(userKey, psKey, false, dateType, issueDate, regUser, pgLog);
	}
	/**
	 * 선불유저의 결제 요청시 요청해주는 api<br/>
	 * dateType: 쿠폰만료설정 타입부분. 사용일자(WEEK/MONTH) 혹은 구매순(OLDER), 없음(NONE)<br/>
	 * issueDate: WEEK,MONTH의 만료인 경우 <Br/>
	 * @param userKey
	 * @param psKey
	 * @param olderCouponExpired : 기존에 사용하던 빌드 쿠폰 만료시킬 수 있는 설정
	 * @param dateType
	 * @param issueDate
	 * @param regUser
	 * @param pgLog : 결제 처리시 생성된 pg 서비스의 key정보. 
	 * @return
	 * @throws BillingServiceException
	 */
	public boolean purchasePaymentSystem(String userKey, int psKey, boolean olderCouponExpired, DateType dateType, int issueDate, String regUser, PgPaymentLog pgLog) throws BillingServiceException {
		// Boxing is needed. With int arguments this call would resolve to this same method and
		// recurse.
		return purchasePaymentSystem(userKey, new Integer(psKey), olderCouponExpired, dateType, new Integer(issueDate), regUser, pgLog);
	}

	/**
	 * 선불유저의 결제 요청시 요청해주는 api<br/>
	 * olderCouponExpired : 기존에 사용하던 빌드 쿠폰 만료시킬 수 있는 설정.<br/>
	 * dateType: 쿠폰만료설정 타입부분. 사용일자(WEEK/MONTH) 혹은 구매순(OLDER), 없음(NONE)<br/>
	 * issueDate: WEEK,MONTH의 만료인 경우 <Br/>
	 * pgLog : 결제 처리시 생성된 pg 서비스의 key정보.<br/>
	 * @param userKey
	 * @param psKey
	 * @param olderCouponExpired
	 * @param dateType
	 * @param issueDate
	 * @param regUser
	 * @param pgLog
	 * @return
	 * @throws BillingServiceException
	 */
	public boolean purchasePaymentSystem(String userKey, Integer psKey, boolean olderCouponExpired, DateType dateType, Integer issueDate, String regUser, PgPaymentLog pgLog) throws BillingServiceException {
		boolean flag = false;

		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = cc.purchasePaymentSystem(userKey, psKey, olderCouponExpired, dateType, issueDate, regUser, pgLog);

		return flag;
	}


	/**
	 * 사용자의 전체 쿠폰 정보를 조회한다.<br/>
	 * rcpUserKey가 지정되는 경우 해당 유저의 번호로 차감되며, 과금주체는 본사용자로 자동인식됨.(이부분에서도 예외처리해야함).<br/>
	 * public쿠폰일경우, 유저리스트 조회에서 보여줄 물건.(nameIntl 국제명 제외하고 name으로 처리)<br/> 
	 * 사용자가 보여줘야할 쿠폰들 조회시 채널의 쿠폰포함여부가 Y인것들을 포함하여 모두 보여줘야한다.
	 * 채널 사용자키 지정시 쿠폰시스템, 쿠폰플랜도 동일한 과금시스템일 경우 지정한 유저의 쿠폰만 노출되야한다. 
	 * @param userKey
	 * @return
	 */
	public List<UserCoupon> selectAllMyCouponList(String userKey, ActionType actionType) throws BillingServiceException{
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		return cc.selectAllMyCouponList(userKey, actionType);
	}

	/**
	 * 사용가능한 사용자의 쿠폰 정보만 조회한다.<br/>
	 * actionType-> customerSelf: 고객지정 , system: 시스템에서 자동지정, admin: 관리자가 설정한 경우..<br/>
	 * 날짜internal 부분은 서버에서 처리함. <br/>
	 * @param userKey
	 * @return
	 */
	public List<UserCoupon> selectPossibleMyCouponList(String userKey, ActionType actionType) throws BillingServiceException{
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		return cc.selectPossibleMyCouponList(userKey, actionType);
	}

	/**
	 * 쿠폰의 최대 금액을 설정한다.<br/>
	 * @param userKey 수정을 요청한 채널사용자 userKey
	 * @param userCouponKey
	 * @param unlimitedYn
	 * @param maxAmount
	 * @param updateUser
	 * @return
	 * @throws BillingServiceException
	 */
	public boolean updateCouponMaxAmount(String userKey, Long userCouponKey, String unlimitedYn, Long maxAmount, String updateUser) throws BillingServiceException{
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				// Unlike the other calls, this one sets the owner without printing the setup line.
				commonService=svc;//최초 설정.
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = cc.updateCouponMaxAmount(userKey, userCouponKey, unlimitedYn, maxAmount, updateUser);
		return flag;
	}

	/**
	 * 쿠폰의 사용금액을 재설정한다.<br/>
	 * @param userKey 수정을 요청한 채널사용자 userKey
	 * @param userCouponKey
	 * @param useAmount
	 * @param updateUser
	 * @return
	 * @throws BillingServiceException
	 */
	public boolean updateCouponUseAmount(String userKey, Long userCouponKey, Long useAmount, String updateUser) throws BillingServiceException{
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		flag = cc.updateCouponUseAmount(userKey, userCouponKey, useAmount, updateUser);
		return flag;
	}


	/**
	 * 쿠폰의 최대 금액이나 사용금액을 재설정한다.<br/>
	 * @param userCoupon
	 * @return
	 */
	public boolean updateUserCoupon(UserCoupon userCoupon) throws BillingServiceException{
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		flag = cc.updateUserCoupon(userCoupon);
		return flag;
	}

	/**
	 * 해당 쿠폰의 사용금액을 쿠폰의 최대 제한 금액으로 재설정하다.<br/>
	 * usedAmount는 사용된 처리되었다는 마킹행위 로 생각하자.
	 * 해당 메소드 처리가 구현된 로직에서 차감 처리를 하지는 않는다. 차감처리가 완료된 시점에서 확인 가능하다.. <br/>
	 * @param userKey 수정을 요청한 채널사용자 userKey
	 * @param userCouponKey
	 * @return
	 */
	public boolean setMaxUsedCoupon(String userKey, Long userCouponKey, String updateUser) throws BillingServiceException{
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		flag = cc.setMaxUsedCoupon(userKey, userCouponKey, updateUser);
		return flag;
	}

	/**
	 * 해당 쿠폰을 비활성화 처리한다.<Br/>
	 * 해당 쿠폰이 만료처리된다. 사용불가능 처리됨.<br/>
	 * @param userCouponKey
	 * @return
	 */
	public boolean discardCoupon(String userKey, Long userCouponKey, String updateUser) throws BillingServiceException{
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		flag = cc.discardCoupon(userKey, userCouponKey, updateUser);
		return flag;
	}


	/**
	 * 해당 쿠폰을 활성화 처리한다.<br/>
	 * 쿠폰 환불해줬을 경우 사용가능하게 설정할 수 있다.<br/>
	 * 해당 작업이 유효한 쿠폰인경우, 쿠폰 시스템에 설정된 시작/종료일에 따라 유효한 쿠폰인경우 보여지고, 범위가 지난 경우라면 결제실패면 상달된다.<br/>
	 * @param userKey
	 * @param userCouponKey
	 * @param updateUser
	 * @return
	 */
	public boolean cancelDiscardCoupon(String userKey, Long userCouponKey, String updateUser) throws BillingServiceException{
		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		flag = cc.cancelDiscardCoupon(userKey, userCouponKey, updateUser);
		return flag;
	}



	/**
	 * 쿠폰 재발행 이력을 조회한다.</br> 
	 * @param userKey
	 * @return List<UserReissueInfo>
	 * @throws BillingServiceException
	 */
	public List<UserReissueInfo> getUserReissueInfoList(String userKey) throws BillingServiceException{
		List<UserReissueInfo> userReissueInfoList = null;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}

		userReissueInfoList = cc.getUserReissueInfoList(userKey);
		return userReissueInfoList;
	}			

	/**
	 * 쿠폰 재발행 이력을 수정한다.</br> 
	 * 자동발급 설정 및 잔액유지 설정을 수정할 수 도 있다.</br>
	 * @param userReissueInfo
	 * @return
	 * @throws BillingServiceException
	 */
	public boolean updateUserReissueInfo(UserReissueInfo userReissueInfo) throws BillingServiceException {

		boolean flag = false;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		flag = cc.updateUserReissueInfo(userReissueInfo);
		return flag;
	}

	/**
	 * 현재 월의 유효한 쿠폰 발급일자인 경우, 각 사용자의 쿠폰 잔액을 초기화한다.<br/>(단,잔액유지 설정이 필요할 경우, 쿠폰의 사용잔액을 맥스값으로 셋팅한다.) <br/>
	 * (매달 초기화 금액이 있는 사용자를 대상으로 WHERE 절 지정이 필요하다.) <Br/>
	 * 초기화가 필요한 사용자만 업데이트한다.<br/>
	 * @param issueDate 월초기화일자
	 * @param updateUser 해당 action 수행자(주로 매크로에 의해 해당 function을 실행시킬 경우 SYSTEM으로 자동등록된다. -> 후불 정책 설정 중 enum쪽에 반영됨.)
	 * @return
	 */
	public int reissueCouponMonth(Timestamp issueDate, String updateUser) throws BillingServiceException {
		// Count of coupons that were reissued for the month, as reported by the coupon service.
		int reissueCouponSize = 0;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		reissueCouponSize = cc.reissueCouponMonth(issueDate, updateUser);
		return reissueCouponSize;
	}

	/**
	 * 유효한 쿠폰 발급일자인 경우, 각 사용자의 쿠폰 잔액을 초기화한다.<br/>(단,잔액유지 설정이 필요할 경우, 쿠폰의 사용잔액을 맥스값으로 셋팅한다.) <br/>
	 * 초기화가 필요한 사용자만 업데이트한다.<br/>
	 * @param issueDate 초기화일자
	 * @param updateUser 해당 action 수행자(주로 매크로에 의해 해당 function을 실행시킬 경우 SYSTEM으로 자동등록된다. -> 후불 정책 설정 중 enum쪽에 반영됨.)
	 * @return
	 */
	public int reissueCouponDay(Timestamp issueDate, String updateUser) throws BillingServiceException {
		// Daily counterpart of the monthly reissue, with the same routing and the same count
		// result.
		int reissueCouponSize = 0;
		if(!isAutoCommit){
			CommonService svc = cc;
			if(commonService==null)
			{
				commonService=svc;//최초 설정.
				System.out.println("Common Service Object Setting!!!");
			}
			else{
				if(commonService instanceof CouponCharge)
				{
					//동일한 타입일경우 처리생략. 
				}
				else{
					throw new BillingServiceException("106");
				}
				//else throw exception -> 일반적으로 여기에 도달할 수 가 없음.
			}

			//체크가 완료된 이후 isExecuteCommit이 유효한 경우 트렌젝션 시작처리를 한다. 
			if(isExecuteCommit==true){
				commonService.startTran();
				isExecuteCommit=false;
			}
		}
		reissueCouponSize = cc.reissueCouponDay(issueDate, updateUser);
		return reissueCouponSize;
	}


	/**
	 * 사용자의 과금 타입에 맞는 환불 처리 객체를 생성한다.<br/>
	 * 과금 타입이 설정되지 않은 경우 사용자와 그룹의 사용 상태를 검사하며, 모두 통과하면 null을 반환한다.
	 * @param userKey
	 * @return
	 * @throws BillingServiceException
	 */
	private Refund getRefundObject(String userKey) throws BillingServiceException {
		// Picks the refund class from the user's own payment type. Without one, it only validates
		// the user and group status.
		Refund refund = null;
		String paymentType = userMgr.getUserPaymentType(userKey);
		if(paymentType != null){	//1차적으로 개별유저의 과금 타입을 확인한다.
			if(paymentType.equals(PaymentType.INSTANCE_CHECK.getCode())){
				refund = new PostbillRefund();
			} else if(paymentType.equals(PaymentType.COUPON_SYSTEM.getCode())){
				refund = new CouponRefund();
			} else {
				// A stored code that matches neither type is an error here, while getPaymentType
				// returns null for the same code.
				throw new BillingServiceException("211");
			}
		} else {	//설정값이 없을경우 그룹과 아이디에 대한 설정값을 판단한다.
			BillingUser user = userMgr.getBillingUser(userKey);
			if (user == null) throw new BillingServiceException("215");
			if (user.getGroupId() == null) throw new BillingServiceException("215");
			BillingUserGroup group = userMgr.getBillingUserGroup(user.getGroupId());
			if (group == null) throw new BillingServiceException("214");
			if (group.getUseYn() == null || group.getUseYn().equals("N")) throw new BillingServiceException("216");
			if (group.getUseYn().equals("P")) throw new BillingServiceException("212");
			if (user.getUseYn() == null || user.getUseYn().equals("N")) throw new BillingServiceException("217");
			if (user.getUseYn().equals("P")) throw new BillingServiceException("213");
		}
		// Null when every check passes. Public callers turn this into -1 or false.
		return refund;
	}

	/**
	 * 사용자의 과금 타입에 맞는 차감 처리 객체를 생성한다.<br/>
	 * 과금 타입이 설정되지 않은 경우 사용자와 그룹의 사용 상태를 검사하며, 모두 통과하면 null을 반환한다.
	 * @param userKey
	 * @return
	 * @throws BillingServiceException
	 */
	private Deduction getDeductionObject(String userKey) throws BillingServiceException {
		// Deduction counterpart of getRefundObject, with the same codes in the same order.
		Deduction deduction = null;
		String paymentType = userMgr.getUserPaymentType(userKey);
		if(paymentType != null){	//1차적으로 개별유저의 과금 타입을 확인한다.
			if(paymentType.equals(PaymentType.INSTANCE_CHECK.getCode())){
				deduction = new PostbillDeduction();
			} else if(paymentType.equals(PaymentType.COUPON_SYSTEM.getCode())){
				deduction = new CouponDeduction();
			} else {
				// Unknown stored codes throw "211" here, while getPaymentType returns null for
				// them.
				throw new BillingServiceException("211");
			}
		} else {	//설정값이 없을경우 그룹과 아이디에 대한 설정값을 판단한다.
			BillingUser user = userMgr.getBillingUser(userKey);
			if (user == null) throw new BillingServiceException("215");
			if (user.getGroupId() == null) throw new BillingServiceException("215");
			BillingUserGroup group = userMgr.getBillingUserGroup(user.getGroupId());
			if (group == null) throw new BillingServiceException("214");
			if (group.getUseYn() == null || group.getUseYn().equals("N")) throw new BillingServiceException("216");
			if (group.getUseYn().equals("P")) throw new BillingServiceException("212");
			if (user.getUseYn() == null || user.getUseYn().equals("N")) throw new BillingServiceException("217");
			if (user.getUseYn().equals("P")) throw new BillingServiceException("213");
		}
		// Null when every check passes. Callers then return -1 or false without billing.
		return deduction;

	}

	/**
	 * Only sets the flags. The service's own transaction starts on the first billing call, because
	 * which service owns it is not known until a user's payment type has been resolved.
	 */
	public void startTran() throws BillingServiceException{
		System.out.println("Transaction Start call..");
		isExecuteCommit = true;
		isAutoCommit = false;

	}

	/**
	 * Ends the transaction and restores autocommit on the owning service, then returns this
	 * manager to autocommit mode. If no service call ran since startTran, only the flags are
	 * reset.
	 */
	public void endTran() throws BillingServiceException{
		System.out.println("CommonService End:"+commonService);
		if (commonService != null) {
			commonService.endTran();
			commonService.setAutoCommit(true);
		}
		this.isExecuteCommit=false;
		this.isAutoCommit = true;
	}

	/**
	 * Commits without leaving transaction mode. Later calls keep going through commonService until
	 * endTran. Does nothing if no service call has set commonService yet.
	 */
	public void commitTran() throws BillingServiceException{
		System.out.println("CommonService:"+commonService);
		if (commonService != null) commonService.commitTran();
	}

	/**
	 * Only forwarded to the owning service. The manager's own isAutoCommit flag is unchanged, so
	 * calls are still routed through commonService.
	 */
	public void setAutoCommit(boolean autoCommit){
		if (commonService != null) commonService.setAutoCommit(autoCommit);
	}

	/**
	 * Reports true until a service call has set commonService.
	 */
	public boolean getAutoCommit(){
		boolean autoCommit = true;
		if (commonService != null) autoCommit = commonService.getAutoCommit();
		return autoCommit;
	}
}
