package cern.accsoft.logging.core.rmi;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;
import org.springframework.util.CollectionUtils;

/**
 * This factory needs to be defined as a bean so that when the application is restarting the remote services
 * are looked up again. Dont define this factory as singleton.
 *
 */
public class RemoteServiceLookupBeanFactory implements FactoryBean<List<RmiProxyFactoryBean>>, BeanFactoryAware {

	private BeanFactory factory;
	private ServiceBeansProvider beansProvider;

	/**
	 * @see BeanFactoryAware#setBeanFactory(BeanFactory)
	 */
	public void setBeanFactory(final BeanFactory beanFactory) throws BeansException {
		this.factory = beanFactory;
	}

	/**
	 * @see FactoryBean#getObject()
	 */
    @SuppressWarnings("unchecked")
    public List<RmiProxyFactoryBean> getObject() throws Exception {
        List<String> beanNames = beansProvider.getBeanNames();
        // A null or empty bean name list gives an empty result, not an error.
        if (CollectionUtils.isEmpty(beanNames)) {
            return new ArrayList<RmiProxyFactoryBean>(0);
        }
        List<RmiProxyFactoryBean> ret = new ArrayList<RmiProxyFactoryBean>(beanNames.size());
        for (String beanName : beanNames) {
            // The "&" prefix asks Spring for the factory bean itself rather than the proxy it
            // makes, so its service url can still be set before a proxy is built.
            ret.add(factory.getBean("&" + beanName, RmiProxyFactoryBean.class));
        }
        return ret;
    }

	/**
	 * @see FactoryBean#getObjectType()
	 */
	public Class<?> getObjectType() {
		return List.class;
	}

	/**
	 * @see FactoryBean#isSingleton()
	 */
	public boolean isSingleton() {
		// Not a singleton, so each lookup reads the bean names again and fetches the factory beans
		// anew.
		return false;
	}

	public void setBeansProvider(final ServiceBeansProvider beansProvider) {
		this.beansProvider = beansProvider;
	}
}
