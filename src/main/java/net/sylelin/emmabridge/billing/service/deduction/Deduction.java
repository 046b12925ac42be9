package net.sylelin.emmabridge.billing.service.deduction;

import java.util.List;

import net.sylelin.emmabridge.billing.domain.enummeration.CouponType;
import net.sylelin.emmabridge.billing.domain.enummeration.PriceType;
import net.sylelin.emmabridge.billing.domain.enummeration.ServiceType;
import net.sylelin.emmabridge.billing.service.common.CommonService;
import net.sylelin.emmabridge.billing.service.exception.BillingServiceException;

/**
 * CouponDeduction과 PostbillDeduction의 공통적인 메쏘드를 모아 놓은 interface이다
 */
public interface Deduction extends CommonService {
	
	/**
	 * @메쏘드설명 : 차감을 시작하는 메쏘드이다
	 * @param userKey
	 * @param tranKey
	 * @param priceType
	 * @param serviceType
	 * @param reqCount
	 * @param updateUser
	 * @throws BillingServiceException
	 */
	public long startBilling(String userKey, String tranKey, List<String> priceType, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException;

	/**
	 * @메쏘드설명 : 차감을 시작하는 메쏘드이다
	 * @param userKey
	 * @param tranKey
	 * @param priceType
	 * @param couponType
	 * @param serviceType
	 * @param reqCount
	 * @param updateUser
	 * @throws BillingServiceException
	 */
	public long startBilling(String userKey, String tranKey, List<String> priceType, CouponType couponType, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException;

	/**
	 * @메쏘드설명 : 차감을 시작하는 메쏘드이다
	 * @param userKey
	 * @param tranKey
	 * @param priceType
	 * @param couponTypeList
	 * @param serviceType
	 * @param reqCount
	 * @param updateUser
	 * @throws BillingServiceException
	 */
	public long startBilling(String userKey, String tranKey, List<PriceType> priceType, List<CouponType> couponTypeList, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException;

	/**
	 * @메쏘드설명 : 사용자 쿠폰 키를 지정하여 차감을 시작하는 메쏘드이다
	 * @param userKey
	 * @param tranKey
	 * @param userCouponKey
	 * @param serviceType
	 * @param reqCount
	 * @param updateUser
	 * @throws BillingServiceException
	 */
	public long startBilling (String userKey, String tranKey, Long userCouponKey, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException;
	
	
	/**
	 * @메쏘드설명 : 트렌젝션을 커밋하는 메쏘드이다
	 * @param tranKey
	 * @param updateUser
	 * @throws BillingServiceException
	 */
	public boolean commitBilling(String tranKey, String updateUser) throws BillingServiceException;
	
	/**
	 * @메쏘드설명 : 트렌젝션을 취소하는 메쏘드이다
	 * @param tranKey
	 * @param updateUser
	 * @throws BillingServiceException
	 */
	public boolean cancelBilling(String tranKey, String updateUser) throws BillingServiceException;

	/**
	 * @메쏘드설명 : 포인트 요청 전 전송예약을 한다
	 * @param userKey
	 * @param tranKey
	 * @param serviceType
	 * @param reqCount
	 * @param updateUser
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long reservMsg(String userKey, String tranKey, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException;

	/**
	 * @메쏘드설명 : 포인트 요청 전 전송예약을 한다
	 * @param userKey
	 * @param tranKey
	 * @param priceType
	 * @param serviceType
	 * @param reqCount
	 * @param updateUser
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long reservMsg(String userKey, String tranKey, List<String> priceType, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException;

	/**
	 * @메쏘드설명 : 포인트 요청 전 전송예약을 한다
	 * @param userKey
	 * @param tranKey
	 * @param priceType
	 * @param couponType
	 * @param serviceType
	 * @param reqCount
	 * @param updateUser
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long reservMsg(String userKey, String tranKey, List<String> priceType, CouponType couponType, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException;

	/**
	 * @메쏘드설명 : 포인트 요청 전 전송예약을 한다
	 * @param userKey
	 * @param tranKey
	 * @param priceType
	 * @param couponTypeList
	 * @param serviceType
	 * @param reqCount
	 * @param updateUser
	 * @throws BillingServiceException
	 */
	@Deprecated
	public long reservMsg(String userKey, String tranKey, List<String> priceType, List<CouponType> couponTypeList, ServiceType serviceType, int reqCount, String updateUser) throws BillingServiceException;

	/**
	 * @메쏘드설명 : 콘텐츠 서비스 과금을 실행한다
	 * @param userKey
	 * @param userCouponKey
	 * @param contentCode
	 * @param reqAmount
	 * @param updateUser
	 * @throws BillingServiceException
	 */
	public long billContents(String userKey, long userCouponKey, String contentCode, long reqAmount, String updateUser) throws BillingServiceException;
}
